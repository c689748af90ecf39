package start;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

/** A temporary copy of the stand-in server's data files, some of them changed, for a start with another configuration. */
final class DataCopy {

    private final Path dir;

    DataCopy() throws IOException {
        dir = Files.createTempDirectory("shop-data");
        try (Stream<Path> files = Files.list(StandInServer.defaultDataDir())) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, dir.resolve(file.getFileName()));
        }
    }

    /** Reads a JSON data file of the copy. */
    JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8));
    }

    /** Changes a JSON data file of the copy in place. */
    DataCopy change(String file, Consumer<JsonElement> change) throws IOException {
        JsonElement json = read(file);
        change.accept(json);
        Files.write(dir.resolve(file), json.toString().getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Sets one of the screens' settings of the copy's config (app.json "settings") to the given JSON value. */
    DataCopy setting(String key, String json) throws IOException {
        return change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app").getAsJsonObject("settings").add(key, JsonParser.parseString(json)));
    }

    Path dir() {
        return dir;
    }
}
