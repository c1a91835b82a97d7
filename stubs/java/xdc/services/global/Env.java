// Stand-in for XDCtools' xdc.services.global.Env: the package path of a session, from its properties.
package xdc.services.global;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Env {
    private final Properties props;

    public Env(Properties props) {
        this.props = props;
    }

    /** The repositories of "xdc.path", in order, empty entries dropped. */
    public String[] getPath() {
        List<String> path = new ArrayList<String>();
        String value = props.getProperty("xdc.path");
        if (value != null) {
            for (String entry : value.split(";")) {
                if (entry.trim().length() > 0) {
                    path.add(entry.trim());
                }
            }
        }
        return path.toArray(new String[0]);
    }
}
