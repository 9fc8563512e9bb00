// Test game engine, shipped packed (XXTEA) in the app's assets as game/lib/engine.js.
var Engine = {
    started: false,
    start: function (config) {
        this.started = true;
        document.title = config.name + " " + config.version;
    }
};
