/*
 * Holds one recharge order's fields as strings. The private constructor leaves CreateReq as the
 * only way to get an instance: each builder creates one request up front, its setters write
 * straight into that request's fields and return the builder for chaining, and commit hands back
 * that same request. Any field that is never set stays null.
 */
package com.wk.sdk.entity;

/**
 * 充值请求，由 CreateReq 构建
 */
public class WkPayRequest {

    private String uid;
    private String cpOrderId;
    private String goodsName;
    /**
     * The amount stays a string; nothing here parses it or checks its format.
     */
    private String money;
    private String roleId;
    private String serverId;

    private WkPayRequest() {
    }

    public String getUid() {
        return uid;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getMoney() {
        return money;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public static class CreateReq {

        /**
         * One request per builder, so calling commit twice returns the same object, and a setter
         * called after commit still changes the request already returned.
         */
        private final WkPayRequest request = new WkPayRequest();

        public CreateReq setUid(String uid) {
            request.uid = uid;
            return this;
        }

        public CreateReq setCpOrderId(String cpOrderId) {
            request.cpOrderId = cpOrderId;
            return this;
        }

        public CreateReq setGoodsName(String goodsName) {
            request.goodsName = goodsName;
            return this;
        }

        public CreateReq setMoney(String money) {
            request.money = money;
            return this;
        }

        public CreateReq setRoleId(String roleId) {
            request.roleId = roleId;
            return this;
        }

        public CreateReq setServerId(String serverId) {
            request.serverId = serverId;
            return this;
        }

        public WkPayRequest commit() {
            return request;
        }
    }
}
