package es.landezo.utiles.rest;

/**
 * Esta clase tiene los datos de la respuesta a cada una de las operaciones
 * realizadas contra el backend
 */
public class Respuesta {

    ///ATRIBUTOS DE LA CLASE    
    private int id;//es lo que se muestra en el código que tiene el error o con el que se ha finalizado la conexión
    /**
     * Holds the error text or body. It is empty after respuestaOK().
     */
    private String mensaje;//texto con el error en la conexión
    private int codigo;

    /**
     * A new instance starts as success: id 1, empty message, codigo 0.
     */
    public Respuesta() {
        this.respuestaOK();
    }

    /**
     * Final because the constructor calls it, so a subclass cannot change construction.
     */
    public final void respuestaOK() {
        this.respuestaOK("");
    }

    public void respuestaOK(String texto) {
        this.id = 1;
        this.mensaje = texto;
        this.codigo = 0;
    }

    public void respuestaError(String texto) {
        this.id = 0;
        this.mensaje = texto;
        this.codigo = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String Mensaje) {
        this.mensaje = Mensaje;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public static Respuesta ok() {
        Respuesta ret = new Respuesta();
        ret.respuestaOK();
        return ret;
    }

    public static Respuesta error(String mensaje) {
        Respuesta ret = new Respuesta();
        ret.respuestaError(mensaje);
        return ret;
    }

    public static Respuesta error() {
        Respuesta ret = new Respuesta();
        ret.respuestaError("Error en la ejecucion del programa");
        return ret;
    }

    public static Respuesta errorMapping() {
        Respuesta ret = new Respuesta();
        ret.respuestaError("Error al mapear el objeto");
        return ret;
    }

    public static Respuesta errorException() {
        Respuesta ret = new Respuesta();
        ret.respuestaError("Error por excepcion no controlada");
        return ret;
    }

    /**
     * Strict check: only id 1 counts. A status code such as 200 or 404 stored by setId fails it.
     */
    public boolean respuestaCorrecta() {
        return (this.id == 1);
    }

    /**
     * Any non-zero id passes, including HTTP error codes like 500. Only respuestaError's 0 fails.
     */
    public boolean correcto() {
        return (this.id != 0);
    }

    public boolean inCorrecto() {
        return (this.id == 0);
    }

    /**
     * Copies all three fields from ret. A null ret throws NullPointerException.
     */
    public void actualizaRespuesta(Respuesta ret) {
        this.id = ret.getId();
        this.mensaje = ret.getMensaje();
        this.codigo = ret.getCodigo();
    }

}
