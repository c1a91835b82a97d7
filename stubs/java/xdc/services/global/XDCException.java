// Stand-in for XDCtools' xdc.services.global.XDCException: an XDC error (id and message).
package xdc.services.global;

public class XDCException extends Exception {
    private static final long serialVersionUID = 1L;

    public XDCException(String id, String message) {
        super(message);
    }
}
