package es.landezo.utiles.rest;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlRootElement;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class CallRESTTest {

    /**
     * JSON target with a list field so array mapping can be checked; it has no otro field, so the
     * first test's reply also shows unknown properties are ignored.
     */
    public static class Persona {
        public String nombre;
        public int edad;
        public List<String> alias;
    }

    /**
     * Shares nombre and edad with Persona but has no alias, making it the source for the
     * property-by-property conversion.
     */
    public static class Contacto {
        public String nombre;
        public int edad;
    }

    /**
     * The root element name has to match the <persona> tag in xmlAObjeto for JAXB to bind the
     * document.
     */
    @XmlRootElement(name = "persona")
    public static class PersonaXml {
        public String nombre;
        public int edad;
    }

    /**
     * Gives each test its own directory, removed afterwards, to hold download targets.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private MockWebServer servidor;
    private String url;

    @Before
    public void arranca() throws Exception {
        servidor = new MockWebServer();
        // Port 0 lets the system pick a free port, which is why url can only be built after start.
        servidor.start(InetAddress.getByName("127.0.0.1"), 0);
        url = servidor.url("/recurso").toString();
    }

    @After
    public void para() throws Exception {
        servidor.shutdown();
    }

    private void responde(int codigo, String cuerpo) {
        // Every canned reply carries X-Traza: t1, which the first test expects back under the
        // lower-case key x-traza.
        servidor.enqueue(new MockResponse().setResponseCode(codigo).setBody(cuerpo).addHeader("X-Traza", "t1"));
    }

    /**
     * Names and values pair by position, giving the fields a=1 and b=2.
     */
    private static final List<String> NOMBRES = Arrays.asList("a", "b");
    private static final List<String> VALORES = Arrays.asList("1", "2");

    @Test
    public void getJsonConTokenCabecerasYFormatos() throws Exception {
        responde(200, "{\"nombre\":\"Ana\",\"edad\":30,\"otro\":1}");
        Respuesta r = new Respuesta();
        Map<String, String> pedidas = new HashMap<>();
        pedidas.put("X-Extra", "uno");
        Map<String, List<String>> recibidas = new HashMap<>();
        // The Bearer scheme with token tk must arrive as Authorization: Bearer tk, pedidas adds
        // X-Extra, and recibidas is filled with the reply headers keyed in lower case.
        Persona p = (Persona) CallREST.get(url, Persona.class, CallREST.Authorization.BEARER, "tk",
                CallREST.ContentType.JSON, pedidas, recibidas, 5000, r);
        assertEquals("Ana", p.nombre);
        assertEquals(30, p.edad);
        assertEquals(1, r.getId());
        assertEquals(Arrays.asList("t1"), recibidas.get("x-traza"));
        RecordedRequest req = servidor.takeRequest();
        assertEquals("GET", req.getMethod());
        assertEquals("Bearer tk", req.getHeader("Authorization"));
        assertEquals("uno", req.getHeader("X-Extra"));

        responde(200, "texto");
        assertEquals("texto", CallREST.get(url, String.class, r));
        responde(200, "abc");
        // Asking for Byte.class yields the raw body as a byte array rather than a decoded object.
        assertArrayEquals("abc".getBytes(), (byte[]) CallREST.get(url, Byte.class, 5000, r));
    }

    @Test
    public void postEnviaCuerpoYTipo() throws Exception {
        responde(200, "ok");
        Respuesta r = new Respuesta();
        // CSV must produce a text/csv Content-Type; startsWith leaves room for a charset suffix.
        assertEquals("ok", CallREST.post(url, "a;b", String.class, null, null, CallREST.ContentType.CSV, 5000, r));
        RecordedRequest req = servidor.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("a;b", req.getBody().readUtf8());
        assertTrue(req.getHeader("Content-Type").startsWith("text/csv"));
        assertEquals(1, r.getId());
    }

    @Test
    public void putEnviaCuerpo() throws Exception {
        responde(200, "{}");
        Respuesta r = new Respuesta();
        CallREST.put(url, "{\"x\":1}", Map.class, null, null, r);
        RecordedRequest req = servidor.takeRequest();
        assertEquals("PUT", req.getMethod());
        assertEquals("{\"x\":1}", req.getBody().readUtf8());
        assertEquals(1, r.getId());
    }

    @Test
    public void deleteEnviaCuerpo() throws Exception {
        responde(200, "{}");
        Respuesta r = new Respuesta();
        // BASIC prefixes the token with Basic, and this DELETE is expected to carry a body.
        CallREST.delete(url, "{\"id\":7}", Map.class, CallREST.Authorization.BASIC, "YTpi", r);
        RecordedRequest req = servidor.takeRequest();
        assertEquals("DELETE", req.getMethod());
        assertEquals("{\"id\":7}", req.getBody().readUtf8());
        assertEquals("Basic YTpi", req.getHeader("Authorization"));
        assertEquals(1, r.getId());
    }

    @Test
    public void postURLEncodedEnviaCampos() throws Exception {
        responde(200, "ok");
        Respuesta r = new Respuesta();
        CallREST.postURLEncoded(url, NOMBRES, VALORES, String.class, null, null, null, null, 5000, r);
        RecordedRequest req = servidor.takeRequest();
        assertEquals("a=1&b=2", req.getBody().readUtf8());
        assertTrue(req.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals(1, r.getId());
    }

    @Test
    public void postMultiPartEnviaPartes() throws Exception {
        responde(200, "{\"nombre\":\"Ana\"}");
        Respuesta r = new Respuesta();
        // RAW puts the token into Authorization unchanged.
        Persona p = (Persona) CallREST.postMultiPart(url, NOMBRES, VALORES, Persona.class, CallREST.Authorization.RAW, "crudo", r);
        assertEquals("Ana", p.nombre);
        RecordedRequest req = servidor.takeRequest();
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertEquals("crudo", req.getHeader("Authorization"));
        String cuerpo = req.getBody().readUtf8();
        // (?s) lets .* cross line breaks; each value must follow its part's name after the blank
        // CRLF line, in NOMBRES order.
        assertTrue(cuerpo.matches("(?s).*name=\"a\".*\r\n\r\n1\r\n.*name=\"b\".*\r\n\r\n2\r\n.*"));
    }

    @Test
    public void downloadGuardaFichero() throws Exception {
        responde(200, "contenido");
        File f = new File(carpeta.getRoot(), "descarga.txt");
        // Download.call builds and returns its own Respuesta instead of filling one passed in.
        Respuesta r = Download.call(url, CallREST.Authorization.BEARER, "tk", 5000, f.getPath());
        assertEquals(1, r.getId());
        assertEquals("contenido", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        assertEquals("Bearer tk", servidor.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void downloadFileDevuelveRespuesta() throws Exception {
        responde(200, "datos");
        // try-with-resources closes the Response, since downloadFile hands the live response back
        // to the caller.
        try (Response resp = CallREST.downloadFile(url, 5000)) {
            assertEquals(200, resp.code());
            assertEquals("datos", resp.body().string());
        }
    }

    @Test
    public void jsonAObjetos() {
        Respuesta r = new Respuesta();
        Persona p = (Persona) CallREST.jsonToObject("{\"nombre\":\"Ana\",\"alias\":[\"A\"]}", Persona.class);
        assertEquals(Arrays.asList("A"), p.alias);
        Map<String, Integer> m = CallREST.jsonToObject("{\"a\":1}", new TypeReference<Map<String, Integer>>() { }, r);
        assertEquals(Integer.valueOf(1), m.get("a"));
        List<?> lista = (List<?>) CallREST.jsonToObjectFromList("[{\"nombre\":\"A\"},{\"nombre\":\"B\"}]", Persona.class, r);
        assertEquals("B", ((Persona) lista.get(1)).nombre);
        // The literal newline inside the value is not valid JSON as written; the escaping variant
        // must still parse it and keep it in nombre.
        p = (Persona) CallREST.jsonToObjectWithEscape("{\"nombre\":\"An\na\"}", Persona.class, r);
        assertEquals("An\na", p.nombre);
        assertEquals(1, r.getId());
        // Newlines appear both between tokens and inside the value after an escaped quote; the
        // expected A"\n shows the in-string one is kept while the layout ones do not break
        // parsing.
        p = (Persona) CallREST.jsonToObjectWithEscape("{\n  \"nombre\": \"A\\\"\n\"\n}", Persona.class, r);
        assertEquals("A\"\n", p.nombre);
        assertEquals(1, r.getId());
    }

    @Test
    public void objetosAJson() {
        Persona p = new Persona();
        p.nombre = "";
        p.alias = Arrays.asList();
        // Fields come out in declaration order, with the empty string and list written as they
        // are.
        assertEquals("{\"nombre\":\"\",\"edad\":0,\"alias\":[]}", CallREST.objectToJson(p));
        // The empty string and empty list are dropped along with nulls, leaving only the primitive
        // edad.
        assertEquals("{\"edad\":0}", CallREST.objectToJsonWithoutNull(p, null));
        p.nombre = null;
        // Passing true gives the same output as objectToJsonWithoutNull, so the empty alias is
        // dropped as well.
        assertEquals("{\"edad\":0}", CallREST.objectToJson(p, true, null));
    }

    @Test
    public void conviertePorPropiedades() {
        Contacto c = new Contacto();
        c.nombre = "Ana";
        c.edad = 30;
        Persona p = (Persona) CallREST.convierte(c, Persona.class);
        assertEquals("Ana", p.nombre);
        assertEquals(30, p.edad);
    }

    @Test
    public void xmlAObjeto() {
        Respuesta r = new Respuesta();
        PersonaXml p = (PersonaXml) CallREST.xmlToObject("<persona><nombre>Ana</nombre><edad>30</edad></persona>", PersonaXml.class, r);
        assertEquals("Ana", p.nombre);
        assertEquals(30, p.edad);
        assertEquals(1, r.getId());
    }

    @Test
    public void tokenBasicIdaYVuelta() {
        // generateToken and parseToken must round-trip: the tokenizer yields the user, then the
        // password.
        StringTokenizer st = CallREST.parseToken(CallREST.generateToken("usuario", "clave"));
        assertEquals("usuario", st.nextToken());
        assertEquals("clave", st.nextToken());
    }

    @Test
    public void respuestaNo2xx() throws Exception {
        responde(404, "no existe");
        Respuesta r = new Respuesta();
        Map<String, List<String>> recibidas = new HashMap<>();
        // On a 404, call returns null, stores the status as the id, prefixes the body with Client
        // Error: as the message, and leaves recibidas empty.
        assertNull(CallREST.call("GET", url, null, Persona.class, null, null, CallREST.ContentType.JSON, null, recibidas, 5000, r));
        assertEquals(404, r.getId());
        assertEquals("Client Error:no existe", r.getMensaje());
        assertTrue(recibidas.isEmpty());
        // correcto holds for this completed exchange while respuestaCorrecta does not, so the two
        // tell a finished call apart from a 2xx reply.
        assertTrue(r.correcto());
        assertFalse(r.respuestaCorrecta());

        responde(404, "no existe");
        // postMultiPart reports the bare body as the message, without the prefix.
        assertNull(CallREST.postMultiPart(url, NOMBRES, VALORES, String.class, null, null, r));
        assertEquals(404, r.getId());
        assertEquals("no existe", r.getMensaje());

        responde(404, "no existe");
        File f = new File(carpeta.getRoot(), "nada.txt");
        assertEquals(404, Download.call(url, null, null, 5000, f.getPath()).getId());
        // A failed download must not leave the target file behind.
        assertFalse(f.exists());
    }

    @Test
    public void tiempoDeLecturaAgotado() {
        // Headers are delayed 2 s against a 200 ms timeout, so the read gives up first.
        servidor.enqueue(new MockResponse().setBody("{}").setHeadersDelay(2, TimeUnit.SECONDS));
        Respuesta r = new Respuesta();
        assertNull(CallREST.get(url, Map.class, 200, r));
        assertEquals(408, r.getId());
        assertEquals("Timeout", r.getMensaje());

        servidor.enqueue(new MockResponse().setBody("{}").setHeadersDelay(2, TimeUnit.SECONDS));
        // With a timeout, this multipart variant reports 0 rather than 408.
        CallREST.postMultiPart(url, NOMBRES, VALORES, Map.class, null, null, null, 200, r);
        assertEquals(0, r.getId());
    }

    @Test
    public void servidorInalcanzable() throws Exception {
        int puerto;
        // Binding and then closing the socket yields a port with no listener, so the connection
        // attempt fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            puerto = s.getLocalPort();
        }
        Respuesta r = new Respuesta();
        assertNull(CallREST.get("http://127.0.0.1:" + puerto + "/", Map.class, r));
        assertEquals(0, r.getId());
        assertTrue(r.inCorrecto());
    }

    @Test
    public void cuerpoQueNoEsJson() {
        // A 200 reply whose body is HTML fails JSON parsing, giving a null result and id 0.
        responde(200, "<html>");
        Respuesta r = new Respuesta();
        assertNull(CallREST.get(url, Persona.class, r));
        assertEquals(0, r.getId());
    }
}
