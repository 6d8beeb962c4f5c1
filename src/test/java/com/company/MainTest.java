/*
 * Tests Main end to end by starting it in a separate JVM for each call, with a fresh temporary
 * folder as its working directory and its combined output captured as trimmed text. The signature
 * test generates an RSA key pair, writes the public key into that folder as public.key, signs a
 * JSON message with SHA1withRSA and passes both URL-encoded.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the program as its users do: a separate java process started in a folder of its own. */
class MainTest {

    static final String USAGE = "java -jar google_play_verify.jar <signature> <message>";

    @TempDir
    Path dir;

    /**
     * Reuses the running JVM's java binary and class path, and forces the child's default charset
     * to US-ASCII.
     */
    String run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dfile.encoding=US-ASCII", "-cp", System.getProperty("java.class.path"), "com.company.Main"));
        command.addAll(List.of(args));
        // The working directory lets the relative ./public.key path resolve inside the temporary
        // folder, and merged stderr makes error messages comparable.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out.trim();
    }

    /**
     * Spaces become '+' and the euro sign becomes %E2%82%AC, so "1 €" encodes as "1+%E2%82%AC".
     */
    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    void verifiesSignature() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Key body only, no PEM header: X.509 bytes in Base64 lines of 64 characters separated by
        // "\n".
        Files.writeString(dir.resolve("public.key"),
                Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pair.getPublic().getEncoded()));
        String message = "{\"orderId\":\"1\",\"price\":\"1 €\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(message.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertEquals("true", run(encode(signature), encode(message)));
        // Replacing '1' alters orderId and price, so the unchanged signature must fail.
        assertEquals("false", run(encode(signature), encode(message.replace('1', '2'))));
        assertEquals("false", run(encode(signature)));
    }

    @Test
    void printsUsage() throws Exception {
        assertEquals(USAGE, run("help"));
        // Calling with no arguments expects the same usage text as "help".
        assertEquals(USAGE, run());
    }

    @Test
    void saysWhenKeyIsMissing() throws Exception {
        // The fresh folder holds no public.key, so any arguments reach this error.
        assertEquals("Key is not found \"./public.key\"", run("c2ln", "data"));
    }
}
