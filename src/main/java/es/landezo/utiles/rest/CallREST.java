package es.landezo.utiles.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CallREST {

    /**
     * Tipo de datos que recibe en el mensaje para operaciones post y put
     *
     */
    public static enum ContentType {
        JSON("application/json"),
        XML("application/xml"),
        CSV("text/csv"),
        SOAP("application/soap+xml;charset=UTF-8"),
        PLAIN("text/plain"),
        FORM_URLENCODED("application/x-www-form-urlencoded"),	
     	GRAPHQL("application/graphql");

        private final String value;

        private ContentType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Tipo de autorizacion en el header
     *
     */
    public static enum Authorization {
        BASIC("Basic"),
        BEARER("Bearer"),
        RAW("");

        private final String value;

        private Authorization(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Método GET
     *
     * @param urlBase
     * @param clase
     * @param r
     * @return
     */
    public static Object get(String urlBase, Class clase, Respuesta r) {
        // The convenience overloads default to JSON and a 15000 ms read timeout.
        return call("GET", urlBase, null, clase, null, null, ContentType.JSON, null, 15000, r);
    }

    /**
     * Método GET
     *
     * @param urlBase
     * @param clase
     * @param timeout
     * @param r
     * @return
     */
    public static Object get(String urlBase, Class clase, int timeout, Respuesta r) {
        return call("GET", urlBase, null, clase, null, null, ContentType.JSON, null, timeout, r);
    }

    /**
     * Método GET
     *
     * @param urlBase
     * @param clase
     * @param authorization
     * @param token
     * @param r
     * @return
     */
    public static Object get(String urlBase, Class clase, Authorization authorization, String token, Respuesta r) {
        return call("GET", urlBase, null, clase, authorization, token, ContentType.JSON, null, 15000, r);
    }

    /**
     * Método GET
     *
     * @param urlBase
     * @param clase
     * @param authorization
     * @param token
     * @param timeout
     * @param r
     * @return
     */
    public static Object get(String urlBase, Class clase, Authorization authorization, String token, int timeout, Respuesta r) {
        return call("GET", urlBase, null, clase, authorization, token, ContentType.JSON, null, timeout, r);
    }

    /**
     * Método GET
     *
     * @param urlBase
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param timeout
     * @param r
     * @return
     */
    public static Object get(String urlBase, Class clase, Authorization authorization, String token, ContentType contentType, int timeout, Respuesta r) {
        return call("GET", urlBase, null, clase, authorization, token, contentType, null, timeout, r);
    }

    /**
     * Método GET
     *
     * @param urlBase
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object get(String urlBase, Class clase, Authorization authorization, String token, ContentType contentType, Map<String, List<String>> headers, int timeout, Respuesta r) {
        return call("GET", urlBase, null, clase, authorization, token, contentType, headers, timeout, r);
    }
    
    /**
     * Método GET
     *
     * @param urlBase
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param headers_req
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object get(String urlBase, Class clase, Authorization authorization, String token, ContentType contentType, Map<String, String> headers_req, Map<String, List<String>> headers, int timeout, Respuesta r) {
        return call("GET", urlBase, null, clase, authorization, token, contentType, headers_req, headers, timeout, r);
    }

    /**
     * Método POST
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param r
     * @return
     */
    public static Object post(String urlBase, String body, Class clase, Respuesta r) {
        return call("POST", urlBase, body, clase, null, null, ContentType.JSON, null, 15000, r);
    }

    /**
     * Método POST
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param timeout
     * @param r
     * @return
     */
    public static Object post(String urlBase, String body, Class clase, int timeout, Respuesta r) {
        return call("POST", urlBase, body, clase, null, null, ContentType.JSON, null, timeout, r);
    }

    /**
     * Método POST
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param r
     * @return
     */
    public static Object post(String urlBase, String body, Class clase, Authorization authorization, String token, Respuesta r) {
        return call("POST", urlBase, body, clase, authorization, token, ContentType.JSON, null, 15000, r);
    }

    /**
     * Método POST
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param timeout
     * @param r
     * @return
     */
    public static Object post(String urlBase, String body, Class clase, Authorization authorization, String token, int timeout, Respuesta r) {
        return call("POST", urlBase, body, clase, authorization, token, ContentType.JSON, null, timeout, r);
    }

    /**
     * Método POST
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param timeout
     * @param r
     * @return
     */
    public static Object post(String urlBase, String body, Class clase, Authorization authorization, String token, ContentType contentType, int timeout, Respuesta r) {
        return call("POST", urlBase, body, clase, authorization, token, contentType, null, timeout, r);
    }

    /**
     * Método POST
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object post(String urlBase, String body, Class clase, Authorization authorization, String token, ContentType contentType, Map<String, List<String>> headers, int timeout, Respuesta r) {
        return call("POST", urlBase, body, clase, authorization, token, contentType, headers, timeout, r);
    }
    
    /**
     * Método POST
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param headers_req
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object post(String urlBase, String body, Class clase, Authorization authorization, String token, ContentType contentType, Map<String, String> headers_req, Map<String, List<String>> headers, int timeout, Respuesta r) {
        return call("POST", urlBase, body, clase, authorization, token, contentType, headers_req, headers, timeout, r);
    }

    /**
     * Método PUT
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param r
     * @return
     */
    public static Object put(String urlBase, String body, Class clase, Authorization authorization, String token, Respuesta r) {
        return call("PUT", urlBase, body, clase, authorization, token, ContentType.JSON, null, 15000, r);
    }

    /**
     * Método PUT
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param timeout
     * @param r
     * @return
     */
    public static Object put(String urlBase, String body, Class clase, Authorization authorization, String token, ContentType contentType, int timeout, Respuesta r) {
        return call("PUT", urlBase, body, clase, authorization, token, contentType, null, timeout, r);
    }

    /**
     * Método DELETE
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param r
     * @return
     */
    public static Object delete(String urlBase, String body, Class clase, Authorization authorization, String token, Respuesta r) {
        return call("DELETE", urlBase, body, clase, authorization, token, ContentType.JSON, null, 15000, r);
    }

    /**
     * Método DELETE
     *
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param timeout
     * @param r
     * @return
     */
    public static Object delete(String urlBase, String body, Class clase, Authorization authorization, String token, ContentType contentType, int timeout, Respuesta r) {
        return call("DELETE", urlBase, body, clase, authorization, token, contentType, null, timeout, r);
    }

    /**
     * Método base
     *
     * @param requestMethod GET|POST|PUT|DELETE
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    private static Object call(String requestMethod, String urlBase, String body, Class clase, Authorization authorization, String token, ContentType contentType, Map<String, List<String>> headers, int timeout, Respuesta r) {
        // headers_req is null here, so no extra request headers are sent.
        return call(requestMethod, urlBase, body, clase, authorization, token, contentType, null, headers, timeout, r);
    }

    /**
     * Método base
     *
     * @param requestMethod GET|POST|PUT|DELETE
     * @param urlBase
     * @param body
     * @param clase
     * @param authorization
     * @param token
     * @param contentType
     * @param headers_req
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object call(String requestMethod, String urlBase, String body, Class clase, Authorization authorization, String token, ContentType contentType, Map<String, String> headers_req, Map<String, List<String>> headers, int timeout, Respuesta r) {
        // Every request uses a new client with HTTP/1.1 only, a fixed 15 s connect timeout and a
        // read timeout of timeout milliseconds. The client's threads and pooled connections are
        // released at the end so they do not pile up across calls.
        Object ret = null;
        Request.Builder builder = new Request.Builder()
                .url(urlBase);

        // If token is non-empty, authorization must be non-null, because its text becomes the
        // header prefix. With RAW the prefix is empty, so the header becomes a space followed by
        // the token.
        if (token != null && !token.isEmpty()) {
            builder.addHeader("Authorization", new StringBuilder(authorization.toString()).append(" ").append(token).toString());
        }
        if (headers_req != null) {
            for (Map.Entry pair : headers_req.entrySet()) {
                builder.addHeader(pair.getKey().toString(), pair.getValue().toString());
            }
        }
        // Any method other than GET, POST or DELETE is sent as PUT with a body. For GET,
        // contentType is never used.
        if (requestMethod.equals("GET")) {
            builder.get();
        } else if (requestMethod.equals("POST")) {

            builder.post(RequestBody.create(body, MediaType.parse(contentType.toString())));

        } else if (requestMethod.equals("DELETE")) {
            builder.delete(RequestBody.create(body, MediaType.parse(contentType.toString())));
        } else {
            builder.put(RequestBody.create(body, MediaType.parse(contentType.toString())));
        }
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        try {
            Response resp = client.newCall(request).execute();
            // The caller's headers map is filled only on a 2xx response. OkHttp's toMultimap gives
            // header names in lower case.
            if (resp.isSuccessful()) {
                if (headers != null) {
                    headers.putAll(resp.headers().toMultimap());
                }
                r.respuestaOK();
                // Passing Byte.class asks for the raw body as a byte[], not a Byte. Any class
                // other than Byte or String is parsed as JSON.
                if (Byte.class
                        == clase) {
                    ret = resp.body().bytes();
                } else if (String.class
                        == clase) {
                    ret = resp.body().string();
                } else {
                    // jsonToObject updates r again, so a body that fails to parse turns the
                    // earlier respuestaOK into an error and leaves ret null.
                    ret = jsonToObject(resp.body().string(), clase, r);
                }
            } else {
                // On a non-2xx status, r carries the HTTP code and the text "message:body", and
                // the method returns null.
                r.setId(resp.code());
                if (resp.body() != null) {
                    r.setMensaje(resp.message() + ":" + resp.body().string());
                }
            }

            resp.close();
        } catch (SocketTimeoutException ex) {
            r.setId(408);
            r.setMensaje("Timeout");
        } catch (IOException ex) {
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        } catch (Exception ex) {
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        }

        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        return ret;
    }

    /**
     * Metodo POST para datos x-www-form-urlencoded
     *
     * @param urlBase
     * @param nombreParametros
     * @param parametros
     * @param clase
     * @param authorization
     * @param token
     * @param headers_req
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object postURLEncoded(String urlBase, List<String> nombreParametros, List<String> parametros, Class clase, Authorization authorization, String token, Map<String, String> headers_req, Map<String, List<String>> headers, int timeout, Respuesta r) {
        Object ret = null;
        Request.Builder builder = new Request.Builder().url(urlBase);
        // Agregar el header "Content-Type"
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");

        if (token != null && !token.isEmpty()) {
            builder.addHeader("Authorization", new StringBuilder(authorization.toString()).append(" ").append(token).toString());
        }
        if (headers_req != null) {
            for (Map.Entry pair : headers_req.entrySet()) {
                builder.addHeader(pair.getKey().toString(), pair.getValue().toString());
            }
        }
        // Names and values are joined as they are, with no URL encoding, so values must already be
        // encoded. parametros needs at least as many entries as nombreParametros, and extra values
        // are ignored. Example: ["a","b"] with ["1","2"] gives "a=1&b=2". Empty lists give an
        // empty body.
        String params = "";
        // Construir los parámetros
        for (int i = 0; i < nombreParametros.size(); i++) {
            if (params.isEmpty()) {
                params = nombreParametros.get(i) + "=" + parametros.get(i);
            } else {
                params += "&" + nombreParametros.get(i) + "=" + parametros.get(i);
            }
        }

        // Construir el cuerpo del request
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        // This uses the older argument order of RequestBody.create, with the media type first and
        // the content second.
        RequestBody body = RequestBody.create(mediaType, params);

        Request request = builder.post(body).build();

        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);

        try {
            Response resp = call.execute();
            if (resp.isSuccessful()) {
                if (headers != null) {
                    headers.putAll(resp.headers().toMultimap());
                }
                r.respuestaOK();
                if (Byte.class
                        == clase) {
                    ret = resp.body().bytes();
                } else if (String.class
                        == clase) {
                    ret = resp.body().string();
                } else {
                    ret = jsonToObject(resp.body().string(), clase, r);
                }
            } else {
                r.setId(resp.code());
                if (resp.body() != null) {
                    r.setMensaje(resp.message() + ":" + resp.body().string());
                }
            }

            resp.close();
        } catch (SocketTimeoutException ex) {
            r.setId(408);
            r.setMensaje("Timeout");
        } catch (IOException ex) {
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        } catch (Exception ex) {
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        }

        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        return ret;
    }

    /**
     * Metodo POST para datos tipo multiparte
     *
     * @param urlBase
     * @param nombreParametros
     * @param parametros
     * @param clase
     * @param authorization
     * @param token
     * @param r
     * @return
     */
    public static Object postMultiPart(String urlBase, List<String> nombreParametros, List<String> parametros, Class clase, Authorization authorization, String token, Respuesta r) {
        return postMultiPart(urlBase, nombreParametros, parametros, clase, authorization, token, null, 15000, r);
    }

    /**
     * Metodo POST para datos tipo multiparte
     *
     * @param urlBase
     * @param nombreParametros
     * @param parametros
     * @param clase
     * @param authorization
     * @param token
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object postMultiPart(String urlBase, List<String> nombreParametros, List<String> parametros, Class clase, Authorization authorization, String token, Map<String, List<String>> headers, int timeout, Respuesta r) {
        return postMultiPart(urlBase, nombreParametros, parametros, clase, authorization, token, null, headers, timeout, r);
    }

    /**
     * Metodo POST para datos tipo multiparte
     *
     * @param urlBase
     * @param nombreParametros
     * @param parametros
     * @param clase
     * @param authorization
     * @param token
     * @param headers_req
     * @param headers
     * @param timeout
     * @param r
     * @return
     */
    public static Object postMultiPart(String urlBase, List<String> nombreParametros, List<String> parametros, Class clase, Authorization authorization, String token, Map<String, String> headers_req, Map<String, List<String>> headers, int timeout, Respuesta r) {
        Object ret = null;

        Request.Builder builder = new Request.Builder().url(urlBase);

        if (token != null && !token.isEmpty()) {
            // With RAW (an empty prefix), the token is sent as the whole header value, with no
            // leading space.
            if (authorization.toString().isEmpty()) {
                builder.addHeader("Authorization", token);
            } else {
                builder.addHeader("Authorization", new StringBuilder(authorization.toString()).append(" ").append(token).toString());
            }
        }
        if (headers_req != null) {
            for (Map.Entry pair : headers_req.entrySet()) {
                builder.addHeader(pair.getKey().toString(), pair.getValue().toString());
            }
        }

        MultipartBody.Builder builderReq = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Each name is paired with the value at the same index. parametros must be at least as
        // long as nombreParametros.
        for (int i = 0; i < nombreParametros.size(); i++) {
            builderReq.addFormDataPart(nombreParametros.get(i), parametros.get(i));
        }
        Request request = builder
                .post(builderReq.build())
                .build();
        // The connect timeout here is 10 s, not 15 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        Call call = client.newCall(request);
        // This method has no SocketTimeoutException case, so a timeout reaches respuestaError with
        // the exception message instead of id 408.
        try {
            Response resp = call.execute();
            if (resp.isSuccessful()) {
                if (headers != null) {
                    headers.putAll(resp.headers().toMultimap());
                }
                r.respuestaOK();
                if (Byte.class
                        == clase) {
                    ret = resp.body().bytes();
                } else if (String.class
                        == clase) {
                    ret = resp.body().string();
                } else {
                    ret = jsonToObject(resp.body().string(), clase, r);
                }
            } else {
                r.setId(resp.code());
                if (resp.body() != null) {
                    // Unlike call, the error message here holds only the body text, without the
                    // HTTP status message.
                    r.setMensaje(resp.body().string());
                }
            }
            resp.close();
        } catch (IOException ex) {
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        } catch (Exception ex) {
            Logger.getLogger(CallREST.class
                    .getName()).log(Level.SEVERE, null, ex);
            r.respuestaError(ex.getMessage());
        }
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        return ret;
    }

    /**
     * Método que convierte una cadena JSON en un objeto
     *
     * @param json
     * @param clase
     * @return objeto convertido
     */
    public static Object jsonToObject(String json, Class clase) {
        return jsonToObject(json, clase, null);
    }

    /**
     * Método que convierte un objeto en una cadena JSON
     *
     * @param o
     * @return cadena JSON
     */
    public static String objectToJson(Object o) {
        return objectToJson(o, null);
    }

    /**
     * Método que convierte una cadena JSON en un objeto
     *
     * @param json
     * @param clase
     * @param r
     * @return objeto convertido
     */
    public static Object jsonToObject(String json, Class clase, Respuesta r) {
        Object o = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, true);
        // Only FAIL_ON_UNKNOWN_PROPERTIES affects readValue here. JSON fields with no match in the
        // class are ignored instead of failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            o = mapper.readValue(json, clase);
            if (r != null) {
                r.respuestaOK();
            }
        } catch (IOException ex) {
            if (r != null) {
                r.respuestaError("Error al convertir la cadena JSON al objeto");
            }
            System.err.println(ex.getMessage());
        }
        return o;
    }
    
    
    /**
     * Quita los caracteres de control (salvo el código 2) y convierte los
     * saltos de linea dentro de un campo string en la secuencia escapada \n
     */
    private static String escapeString(String json){
    	StringBuilder resultStr = new StringBuilder();
    	boolean enCadena = false, escapado = false;
    	for (int i = 0; i < json.length();i++) {
    	  char ch= json.charAt(i);
    	  int cint = (int) ch;
    	  if(cint<32 && cint != 2){
    	    if(cint == 10 && enCadena){
    	        resultStr.append("\\n");
    	    }
    	  }else{
    	    resultStr.append(json.charAt(i));
    	    if(ch == '"' && !escapado) enCadena = !enCadena;
    	    escapado = enCadena && ch == '\\' && !escapado;
    	  }
    	}
		return resultStr.toString();
    }

 
    

    /**
     * NOTA: Función para convertir una cadena json con saltos de linea dentro de un campo string
     * Método que convierte una cadena JSON en un objeto
     *
     * @param json
     * @param clase
     * @param r
     * @return objeto convertido
     */
    public static Object jsonToObjectWithEscape(String json, Class clase, Respuesta r) {
        // A null json is not escaped and is handed to jsonToObject as it is.
        if(json!=null)json = escapeString(json);
        return jsonToObject(json, clase, r);
    }    
    
    /**
     * Método que convierte una cadena JSON en un objeto
     *
     * @param json
     * @param clase
     * @param r
     * @return objeto convertido
     */
    public static Object jsonToObjectFromList(String json, Class clase, Respuesta r) {
        Object o = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            // The result is a List whose elements are of type clase, not a single clase instance.
            o = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clase) );
            if (r != null) {
                r.respuestaOK();
            }
        } catch (IOException ex) {
            if (r != null) {
                r.respuestaError("Error al convertir la cadena JSON al objeto");
            }
            System.err.println(ex.getMessage());
        }
        return o;
    }

    /**
     * Método que convierte una cadena JSON en un objeto
     *
     * @param json
     * @param typeReference
     * @param r
     * @return objeto convertido
     */
    public static <T> T jsonToObjectWithEscape(String json, TypeReference typeReference, Respuesta r) {
        if(json!=null)json = escapeString(json);
        return jsonToObject(json, typeReference, r);
    }
    
    /**
     * Método que convierte una cadena JSON en un objeto
     *
     * @param json
     * @param typeReference
     * @param r
     * @return objeto convertido
     */
    public static <T> T jsonToObject(String json, TypeReference typeReference, Respuesta r) {
        T o = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            // The cast is unchecked. T is whatever the caller assigns to, and it is not checked
            // against typeReference.
            o = (T) mapper.readValue(json, typeReference);
            if (r != null) {
                r.respuestaOK();
            }
        } catch (IOException ex) {
            if (r != null) {
                r.respuestaError("Error al convertir la cadena JSON al objeto");
            }
            System.err.println(ex.getMessage());
        }
        return o;
    }

    /**
     * Método que convierte un objeto en una cadena JSON
     *
     * @param o
     * @param r
     * @return cadena JSON
     */
    public static String objectToJson(Object o, Respuesta r) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, true);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            String ret = mapper.writeValueAsString(o);
            if (r != null) {
                r.respuestaOK();
            }
            return ret;
        } catch (JsonProcessingException ex) {
            if (r != null) {
                r.respuestaError("Error al generar la cadena JSON del objeto");
            }
            System.err.println(ex.getMessage());
        }
        return null;
    }

    /**
     * Método que convierte un objeto en una cadena JSON
     *
     * @param o
     * @param withoutNull
     * @param r
     * @return cadena JSON
     */
    public static String objectToJson(Object o, boolean withoutNull, Respuesta r) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, true);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            if (withoutNull) {
                // The second inclusion call replaces the first. NON_EMPTY already drops nulls, and
                // it also drops empty strings, collections and maps.
                mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            }
            String ret = mapper.writeValueAsString(o);
            if (r != null) {
                r.respuestaOK();
            }
            return ret;
        } catch (JsonProcessingException ex) {
            if (r != null) {
                r.respuestaError("Error al generar la cadena JSON del objeto");
            }
            System.err.println(ex.getMessage());
        }
        return null;
    }

    /**
     * Método que convierte un objeto en una cadena JSON sin los campos con
     * valor null
     *
     * @param o
     * @param r
     * @return cadena JSON
     */
    public static String objectToJsonWithoutNull(Object o, Respuesta r) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // With NON_EMPTY, empty arrays are left out as well, so the output has no empty arrays
            // and no empty strings.
            mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            String ret = mapper.writeValueAsString(o);
            if (r != null) {
                r.respuestaOK();
            }
            return ret;
        } catch (JsonProcessingException ex) {
            if (r != null) {
                r.respuestaError("Error al generar la cadena JSON del objeto");
            }
            System.err.println(ex.getMessage());
        }
        return null;
    }


    /**
     * Método para convertir un objeto en otro de distinta clase con sus correspondientes anotaciones @JsonProperty
     * @param origen
     * @param clase
     * @return
     */
    public static Object convierte(Object origen,Class clase){
        // This mapper does not disable FAIL_ON_UNKNOWN_PROPERTIES. A property of origen with no
        // match in clase makes the conversion fail, and the method returns null.
        ObjectMapper m= new ObjectMapper() ;
        try {
        return m.convertValue(origen,clase);
		} catch (Exception e) {
			System.err.println("Error al convertir-->"+e.getMessage());
		}
        
        return null;
    }
    
    /**
     * The caller owns the returned Response and must close it. Non-2xx responses are returned as
     * they are, and null is returned only when execute throws an IOException.
     */
    public static Response downloadFile(String url,int timeout) {
    	Request.Builder builder = new Request.Builder().url(url);    	 
		Request request = builder.build();
		OkHttpClient client = new OkHttpClient.Builder()
				.protocols(Collections.singletonList(Protocol.HTTP_1_1)).connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS).build();
		Call call = client.newCall(request);
		try {
			return call.execute();
		} catch (IOException ex) {
			Logger.getLogger(CallREST.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
    }

    
    /**
     * Método que convierte una cadena XML en un objeto 
     * @param xml
     * @return objeto convertido
     */
    public static Object xmlToObject(String xml,Class clase,Respuesta r){
    	Object o = null;
    	JAXBContext jaxbContext;
		try {
			// A new JAXBContext is built for clase on every call. On a JAXBException, o stays
			// null.
			jaxbContext = JAXBContext.newInstance(clase);
			 Unmarshaller jaxbUnMarshaller = jaxbContext.createUnmarshaller();
		 	 o = jaxbUnMarshaller.unmarshal(new StringReader(xml));
		 	 if(r!=null)r.respuestaOK();
		} catch (JAXBException ex) {
			 if(r!=null)r.respuestaError("Error al convertir la cadena XML al objeto");
			 System.err.println(ex.getMessage());
		}       
    	return o;
    }
    
    /**
     * Método para generar un token Base64 con el formato USUARIO:PASSWORD
     * @param usuario
     * @param password
     * @return token generado
     */
    public static String generateToken(String usuario, String password){
    	try {            
			// The text is "usuario:password" in UTF-8, encoded as Base64. Example: "a" and "b"
			// give "a:b", which encodes to "YTpi". This is meant for use with Authorization.BASIC.
			return Base64.getEncoder().encodeToString((usuario+":"+password).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(CallREST.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return "";
    }
    
    /**
     * Método para desgenerar un token Base64 con el formato USUARIO:PASSWORD
     * @param token
     * @return USUARIO:PASSWORD
     */
    public static StringTokenizer parseToken(String token){
    	String usernameAndPassword = null;
        try {            
            // Input that is not valid Base64 makes decode throw IllegalArgumentException. That is
            // not an IOException, so it propagates out of this method.
            byte[] decodedBytes = Base64.getDecoder().decode(token);
            usernameAndPassword = new String(decodedBytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }        
        // Every ':' splits the text, and empty tokens are skipped. A password containing ':'
        // therefore yields more than two tokens, and "a:" yields only "a".
        return new StringTokenizer(usernameAndPassword, ":");
    }
    
    
}
