/*
 * Reads a list of host-to-pin entries from a raw resource into a map, then checks a certificate
 * chain against the pins for one host. load adds to the map, so calling it more than once merges
 * lists. verify only reads the map, so pins count only after load has run. A host with no entry
 * passes verify without any hashing.
 */
package com.ixvano.android.ocsplib;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * ホストごとのSPKIピン(SubjectPublicKeyInfoのSHA-256をBase64にしたもの)を保持し、証明書チェーンを検証するクラスです。<br>
 * ピンニングリストは1行に「ホスト名 ピン」を記載します。#で始まる行と空行は無視します。
 */
class PinningVerifier {

    /**
     * Keys are lowercased with Locale.ROOT in both load and verify, so "Example.COM" and
     * "example.com" share one set, and a pin listed twice is kept once.
     */
    private final HashMap<String, Set<String>> pins = new HashMap<>();

    /**
     * リソースからピンニングリストを読み込みます。
     * @param context Context
     * @param resId ピンニングリストを記載したrawリソースのID
     * @throws RuntimeException 読み込みに失敗
     */
    void load(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The line is already trimmed, so any run of spaces or tabs separates the two
                // fields; "host pin # note" gives four fields and is rejected.
                String[] fields = line.split("\\s+");
                if (fields.length != 2) {
                    // This is not an IOException, so the catch below lets it out of load
                    // unchanged, and hosts read before the bad line stay in the map.
                    throw new IllegalArgumentException("Invalid pinning entry: " + line);
                }
                String host = fields[0].toLowerCase(Locale.ROOT);
                if (!pins.containsKey(host)) {
                    pins.put(host, new HashSet<String>());
                }
                pins.get(host).add(fields[1]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read pinning list.", e);
        }
    }

    /**
     * 証明書チェーンのいずれかの証明書のSPKIがホストのピンと一致するかを検証します。
     * @return ホストにピンが無い場合、または一致した場合はtrue
     */
    boolean verify(List<X509Certificate> certChain, String host) {
        Set<String> hostPins = pins.get(host.toLowerCase(Locale.ROOT));
        if (hostPins == null) {
            return true;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (X509Certificate cert : certChain) {
                // digest resets md after each call, so one instance serves the whole chain.
                // getEncoded gives the DER SubjectPublicKeyInfo the pins are made from.
                byte[] hash = md.digest(cert.getPublicKey().getEncoded());
                // NO_WRAP leaves out line breaks, so the string matches a pin written on one line
                // of the list.
                if (hostPins.contains(Base64.encodeToString(hash, Base64.NO_WRAP))) {
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Also reached for an empty chain when the host has pins.
        return false;
    }
}
