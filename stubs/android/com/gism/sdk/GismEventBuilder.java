package com.gism.sdk;

/**
 * Stand-in (not the real SDK) for the uc tracker's event builders, with only the members the app
 * calls. An event is its name and the values given to its builder.
 */
public class GismEventBuilder {

    public static PayEventBuilder onPayEvent() {
        return new PayEventBuilder();
    }

    public static RegisterEventBuilder onRegisterEvent() {
        return new RegisterEventBuilder();
    }

    public static RoleEventBuilder onRoleEVent() {
        return new RoleEventBuilder();
    }

    public static class Event {

        private final String text;

        Event(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static class PayEventBuilder {

        private boolean success;
        private int amount;

        public PayEventBuilder isPaySuccess(boolean success) {
            this.success = success;
            return this;
        }

        public PayEventBuilder payAmount(int amount) {
            this.amount = amount;
            return this;
        }

        public Event build() {
            return new Event("pay success=" + success + " amount=" + amount);
        }
    }

    public static class RegisterEventBuilder {

        private boolean success;
        private String type;

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            this.type = type;
            return this;
        }

        public Event build() {
            return new Event("register success=" + success + " type=" + type);
        }
    }

    public static class RoleEventBuilder {

        public Event build() {
            return new Event("role");
        }
    }
}
