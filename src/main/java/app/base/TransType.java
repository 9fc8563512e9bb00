package app.base;

/**
 * Kinds of ping-back record: "ev" for an event, "cc" for a cloud-config report.
 */
public enum TransType {
    TRANS_TYPE_EVENT,
    TRANS_TYPE_CLOUD_CONF
}
