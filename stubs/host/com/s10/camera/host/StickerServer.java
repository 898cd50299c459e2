package com.s10.camera.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;

import org.robolectric.util.ReflectionHelpers;

/**
 * Sticker server replacement (test class path only, never in the app): a small HTTP server on
 * 127.0.0.1 that answers the online sticker list's GET <url>?token=<token> with the file of the
 * given folder named by the SHA-256 hex of the token, with Content-Length; 404 for an unknown
 * token. Point the app at it with the preference "sticker_server_url" = getUrl() (the app's
 * default is http://127.0.0.1:8765/sticker).
 */
public final class StickerServer {
    private final File folder;
    private HttpServer server;
    /**
     * Pause between the four parts of each answer, so a client sees its progress; 0 sends at once.
     */
    public volatile int chunkDelayMs;

    public StickerServer(File folder) {
        this.folder = folder;
    }

    /**
     * Port 0 picks a free one.
     */
    public StickerServer start(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        this.server.start();
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/sticker";
    }

    public void stop() {
        this.server.stop(0);
    }

    /**
     * Stores data as the file served for token.
     */
    public void put(String token, byte[] data) throws IOException {
        this.folder.mkdirs();
        Files.write(new File(this.folder, sha256Hex(token)).toPath(), data);
    }

    /**
     * A small placeholder sticker (a filled square PNG) for every token.
     */
    public void putPlaceholders(String[] tokens) throws IOException {
        for (String token : tokens) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.MAGENTA);
            graphics.fillRect(8, 8, 48, 48);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            put(token, png.toByteArray());
        }
    }

    /**
     * The tokens an online sticker adapter sends (its package-private activeTokens).
     */
    public static String[] tokensOf(Object downloadedEffectAdapter) {
        return ReflectionHelpers.getField(downloadedEffectAdapter, "activeTokens");
    }

    public static String sha256Hex(String token) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void serve(HttpExchange exchange) throws IOException {
        String token = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("token=")) {
                    token = URLDecoder.decode(pair.substring(6), "UTF-8");
                }
            }
        }
        File file = token == null ? null : new File(this.folder, sha256Hex(token));
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        try {
            int part = (data.length + 3) / 4;
            for (int offset = 0; offset < data.length; offset += part) {
                out.write(data, offset, Math.min(part, data.length - offset));
                out.flush();
                if (this.chunkDelayMs > 0) {
                    Thread.sleep(this.chunkDelayMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }
}
