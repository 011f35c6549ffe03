/*
 * Two server modes; the launcher's messages name INDEPENDENT as the fallback.
 */
package jeus.server;

public enum ServerModeType {
    INDEPENDENT, DEPENDENT
}
