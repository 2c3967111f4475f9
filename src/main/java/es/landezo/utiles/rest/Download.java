package es.landezo.utiles.rest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class Download {

    /**
     * Downloads the URL's body into the file nombreFichero. The result has id 1 on success, the
     * HTTP status code on a non-2xx reply (the body becomes the message), and id 0 with the
     * exception text on any failure.
     */
    public static Respuesta call(String url, CallREST.Authorization authorization, String token, int timeout, String nombreFichero) {
        Respuesta r = new Respuesta();
        Request.Builder builder = new Request.Builder().url(url);

        if (!(token == null || token.isEmpty())) //si el token NO está vacío lo enviamos si no susponemos que no se quiere token
        {
            // An empty authorization string sends the bare token. Otherwise the header is the
            // scheme, one space, then the token.
            if (authorization.toString().isEmpty())//si no hay autenticación solo el token
            {
                builder.addHeader("Authorization", token);
            } else {
                builder.addHeader("Authorization",
                        authorization.toString() + " " + token);
            }
        }
        Request request = builder.build();

        // A new client is built per call. Connect timeout is fixed at 10 seconds, but the read
        // timeout is in milliseconds, so 30000 means 30 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        Call call = client.newCall(request);

        try (Response resp = call.execute()) {
            if (resp.isSuccessful()) {
                // Marked OK before the file is written. If writing throws, the catch replaces this
                // with respuestaError.
                r.respuestaOK();
                // copia el cuerpo de la respuesta al fichero en bloques
                InputStream is = resp.body().byteStream();
                try (FileOutputStream fos = new FileOutputStream(nombreFichero)) {
                    int len = 0;
                    byte[] buffer = new byte[65536];
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                }
                is.close();

            } else {
                // The id holds the raw status, e.g. 404. respuestaCorrecta() then returns false,
                // yet correcto() returns true.
                r.setId(resp.code());
                if (!(resp.body() == null)) {
                    r.setMensaje(resp.body().string());
                }
            }
        } catch (IOException ex) {
            //muestra excepción a consola y la registra en un log
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        } catch (Exception ex) {
            //muestra excepción a consola y la registra en un log
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        }

        // Because the client is per call, its threads and pooled connections are released here so
        // they do not outlive the call.
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        return r;
    }
}
