/*
 * Empty interface; LogHelper stores its logger under this type.
 */
package app.log.file;

public abstract interface Logger2 {
}
