/*
 * Checks an RSA signature from the command line. It reads a Base64 X.509 public key from
 * public.key in the working directory, URL-decodes the signature and message arguments, verifies a
 * SHA1withRSA signature over the message's UTF-8 bytes, and prints true or false.
 */
package com.company;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

class Main {

    public static void main(String[] args) throws Exception {

        if (args.length == 0 || args[0].equals("help")) {
            System.out.println("java -jar google_play_verify.jar <signature> <message>");
            System.exit(0);
        }

        String public_key = "";
        File file = new File("public.key");
        if (file.isFile()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(file.getAbsoluteFile()));
                String line;

                // Lines are joined with no separator, so a Base64 key wrapped across several lines
                // decodes as one string.
                while ((line = in.readLine()) != null) {
                    public_key += line;
                }
                in.close();
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }
        } else {
            System.out.println("Key is not found \"./public.key\"");
            System.exit(0);
        }
        // Any failure in this block prints false instead of an error, including a malformed key, a
        // bad signature or a missing second argument.
        try {
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(public_key));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey bobPubKey = keyFactory.generatePublic(bobPubKeySpec);
            Signature sig = Signature.getInstance("SHA1withRSA");

            sig.initVerify(bobPubKey);


            // The arguments are URL-encoded, so a '+' in raw Base64 must be sent as %2B. Otherwise
            // it decodes to a space, the Base64 decoding fails, and false is printed.
            String signature_string = URLDecoder.decode(args[0], "UTF-8");
            String data = URLDecoder.decode(args[1], "UTF-8");
            
            sig.update(data.getBytes("UTF-8"));

            // verify is true only when the signature matches the message bytes under the loaded
            // key.
            System.out.println(sig.verify(Base64.getDecoder().decode(signature_string)));
        } catch (Throwable t) {
            System.out.println("false");
        }

    }
}
