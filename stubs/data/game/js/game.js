// Test game logic: talks to the app through the JS bridge object JsInterface.
var Game = {
    player: {uid: "player-1", roleId: "role-1", roleName: "Hero", roleLevel: 1, zoneId: "s1"},
    pay: function () {
        var order = {orderID: "order-" + Date.now(), name: "60 gems", price: "6"};
        JsInterface.pay(JSON.stringify(this.player), JSON.stringify(order));
    },
    reportRole: function (behavior) {
        var p = this.player;
        JsInterface.reportRoleData(JSON.stringify({behavior: behavior, gamerUid: p.uid, roleId: p.roleId,
            roleName: p.roleName, roleLevel: p.roleLevel, zoneId: p.zoneId}));
    }
};

// Called by the app with the platform token after a login.
function onLoginSuccess(token) {
    document.getElementById("state").textContent = "logged in: " + token;
    fetch("res/config.json").then(function (r) { return r.json(); }).then(function (c) {
        Engine.start(c);
    });
}
