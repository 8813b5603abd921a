package net.obj;

/**
 * Datos de un empleador.
 */
public class InfoEpl extends InfoEntidad {
}
