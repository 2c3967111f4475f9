package es.landezo.utiles.rest;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ejemplo de uso: arranca en 127.0.0.1 un backend que devuelve el cuerpo
 * recibido, envía por POST un JSON con los pares clave=valor de los argumentos
 * y muestra el mapa devuelto y la respuesta
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        // The back end answers 200 with the request's own body.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            byte[] cuerpo = intercambio.getRequestBody().readAllBytes();
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream os = intercambio.getResponseBody()) {
                os.write(cuerpo);
            }
        });
        servidor.start();
        try {
            Map<String, String> datos = new LinkedHashMap<>();
            for (String arg : args) {
                String[] par = arg.split("=", 2);
                datos.put(par[0], par.length > 1 ? par[1] : "");
            }
            String url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/eco";
            Respuesta r = new Respuesta();
            Object mapa = CallREST.post(url, CallREST.objectToJson(datos), Map.class,
                    CallREST.Authorization.BASIC, CallREST.generateToken("usuario", "clave"), r);
            System.out.println(mapa);
            System.out.println("id=" + r.getId() + " mensaje=" + r.getMensaje());
        } finally {
            servidor.stop(0);
        }
    }
}
