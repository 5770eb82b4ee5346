-- Schema of the monitoring service (PostgreSQL); applied at start, safe to apply again.

CREATE TABLE IF NOT EXISTS mc_jpd (
    jpd_id            BIGSERIAL PRIMARY KEY,
    jpd_name          VARCHAR(255),
    url               VARCHAR(2048) NOT NULL,
    legacy            BOOLEAN NOT NULL DEFAULT FALSE,
    registration_time TIMESTAMP WITH TIME ZONE NOT NULL DEFAULT now(),
    saas              INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS mc_service (
    service_id   VARCHAR(255) PRIMARY KEY,
    jpd_id_ref   BIGINT NOT NULL REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    service_type VARCHAR(64) NOT NULL,
    version      VARCHAR(64),
    revision     VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS mc_service_node (
    id             BIGSERIAL PRIMARY KEY,
    service_id_ref VARCHAR(255) NOT NULL REFERENCES mc_service (service_id) ON DELETE CASCADE,
    node_id        VARCHAR(255),
    node_state     VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS mc_jpd_issue (
    id         BIGSERIAL PRIMARY KEY,
    jpd_id_ref BIGINT NOT NULL REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    issue_type VARCHAR(64) NOT NULL,
    message    TEXT
);

CREATE TABLE IF NOT EXISTS mc_jpd_license (
    id            BIGSERIAL PRIMARY KEY,
    jpd_ref       BIGINT NOT NULL REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    license_hash  VARCHAR(255),
    node_id       VARCHAR(255),
    license_type  VARCHAR(64),
    valid_through DATE,
    licensed_to   VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mc_bucket (
    id           BIGSERIAL PRIMARY KEY,
    max_of_usage INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS mc_managed_license (
    id            BIGSERIAL PRIMARY KEY,
    license_hash  VARCHAR(255) NOT NULL,
    license_state VARCHAR(32) NOT NULL DEFAULT 'AVAILABLE',
    instance_name VARCHAR(255),
    bucket_id     BIGINT REFERENCES mc_bucket (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS mc_jpd_version (
    jpd_id_ref  BIGINT PRIMARY KEY REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    jpd_version VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS mc_custom_jpd_url (
    jpd_id_ref BIGINT PRIMARY KEY REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    url        VARCHAR(2048)
);

CREATE TABLE IF NOT EXISTS mc_jpd_storage (
    jpd_id_ref BIGINT PRIMARY KEY REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    used_space VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mc_topology (
    jpd_id_ref BIGINT PRIMARY KEY REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    topology   BYTEA
);

CREATE TABLE IF NOT EXISTS mc_jpd_edge_status (
    jpd_id_ref        BIGINT PRIMARY KEY REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    collect_timestamp BIGINT,
    custom_data       BYTEA
);

CREATE TABLE IF NOT EXISTS mc_jpd_entitlement (
    jpd_id_ref  BIGINT NOT NULL REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    entitlement VARCHAR(255) NOT NULL,
    PRIMARY KEY (jpd_id_ref, entitlement)
);

CREATE TABLE IF NOT EXISTS mc_jpd_lifecycle_link (
    jpd_id_ref           BIGINT PRIMARY KEY REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    storage_type         VARCHAR(32),
    cold_link_service_id VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mc_jpd_pdn_usage (
    jpd_id_ref        BIGINT PRIMARY KEY REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    collect_timestamp BIGINT,
    download_size     BIGINT,
    service_id        VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mc_jpd_pdn_usage_month (
    jpd_id_ref    BIGINT NOT NULL REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    collect_year  INTEGER NOT NULL,
    collect_month INTEGER NOT NULL,
    download_size BIGINT
);

CREATE TABLE IF NOT EXISTS mc_jpd_pdn_usage_year (
    jpd_id_ref    BIGINT NOT NULL REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    collect_year  INTEGER NOT NULL,
    download_size BIGINT
);

CREATE TABLE IF NOT EXISTS mc_replication (
    id               BIGSERIAL PRIMARY KEY,
    source_jpd       BIGINT NOT NULL REFERENCES mc_jpd (jpd_id) ON DELETE CASCADE,
    target_jpd       BIGINT REFERENCES mc_jpd (jpd_id) ON DELETE SET NULL,
    url              VARCHAR(2048),
    repo_key         VARCHAR(255),
    replication_type VARCHAR(32),
    enabled          BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS mc_replication_job (
    id              BIGSERIAL PRIMARY KEY,
    replication_ref BIGINT NOT NULL REFERENCES mc_replication (id) ON DELETE CASCADE,
    started         BIGINT,
    last_completed  BIGINT,
    status          VARCHAR(32),
    duration        BIGINT,
    size            BIGINT,
    success_count   BIGINT,
    failed_count    BIGINT,
    transfer_rate   DOUBLE PRECISION,
    strategy        VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS mc_proxy (
    id        BIGSERIAL PRIMARY KEY,
    proxy_key VARCHAR(255),
    host      VARCHAR(255),
    port      INTEGER NOT NULL DEFAULT 0,
    username  VARCHAR(255),
    password  VARCHAR(255),
    nt_host   VARCHAR(255),
    nt_domain VARCHAR(255)
);
