/*
 * Holds one role-data report (user, role, name, level, server) as strings. The private constructor
 * forces use of CreateReq, whose chained setters fill a single instance that commit returns. Any
 * field left unset is null.
 */
package com.wk.sdk.entity;

/**
 * 角色数据上报请求，由 CreateReq 构建
 */
public class WkReportDataRequest {

    private String uid;
    private String roleId;
    private String roleName;
    /**
     * The level is kept as text, so no numeric range is enforced here.
     */
    private String roleLevel;
    private String serverId;

    private WkReportDataRequest() {
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public static class CreateReq {

        /**
         * Created with the builder, so a builder yields exactly one report, and setters used after
         * commit keep changing it.
         */
        private final WkReportDataRequest request = new WkReportDataRequest();

        public CreateReq setUid(String uid) {
            request.uid = uid;
            return this;
        }

        public CreateReq setRoleId(String roleId) {
            request.roleId = roleId;
            return this;
        }

        public CreateReq setRoleName(String roleName) {
            request.roleName = roleName;
            return this;
        }

        public CreateReq setRoleLevel(String roleLevel) {
            request.roleLevel = roleLevel;
            return this;
        }

        public CreateReq setServerId(String serverId) {
            request.serverId = serverId;
            return this;
        }

        public WkReportDataRequest commit() {
            return request;
        }
    }
}
