package host;

import java.io.IOException;

/**
 * The start's server: the splash configuration of config.example. The splash is an ad service,
 * so this stand-in is plain: it serves the configuration file and the images it names.
 */
final class StartEndpoints implements StandInServer.Endpoints {

    @Override
    public StandInServer.Response serve(StandInServer.Request request) throws IOException {
        if (!"config.example".equals(request.host)) {
            return null;
        }
        if (request.path.equals("/cms/map/app/tmap/splash_screen.json")) {
            return StandInServer.Response.json(StandInServer.dataText("splash_screen.json"));
        }
        if (request.path.startsWith("/img/") && request.path.endsWith(".png")) {
            return StandInServer.Response.bytes("image/png", StandInServer.data("splash.png"));
        }
        return null;
    }
}
