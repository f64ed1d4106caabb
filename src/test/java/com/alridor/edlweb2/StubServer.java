package com.alridor.edlweb2;

import com.alridor.edlweb2.webservice.v2.WebService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import wsstub.EdlWebService;

/**
 * The stand-in web service of stubs/, on a free port of this machine, serving a copy of
 * stubs/data, with the app's web-service setting pointed at it.
 */
public final class StubServer implements AutoCloseable {

    public final Path data;
    private final EdlWebService service;

    public StubServer() throws IOException {
        data = Files.createTempDirectory("ws-data");
        Path source = Paths.get("stubs", "data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        service = new EdlWebService(data, 0);
        service.start();
        System.setProperty(WebService.WS_BASEURL_PROPERTY, service.baseUrl());
    }

    @Override
    public void close() {
        System.clearProperty(WebService.WS_BASEURL_PROPERTY);
        service.stop();
    }
}
