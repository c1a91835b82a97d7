// Stand-in for XDCtools' xdc.services.global.XDCException: an error with an id.
package xdc.services.global;

public class XDCException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String id;

    public XDCException(String id, String message) {
        super(message);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
