/*
 * Gives the tests a fresh workspace through XdcToolsHost, resolves and copies folders under its
 * installs, and drives SWT widgets by finding them in a control tree and firing their events
 * directly. Fired events run their listeners at once, and drain() then runs any work they queued,
 * so a test can assert on the result straight away. onNextShell covers dialogs whose open() blocks
 * the test thread by polling on a timer for a shell that was not open before it was called.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Test helpers: a fresh workspace of the example's projects, temp copies, and driving SWT widgets. */
public class Host {
    public static File workspace() throws Exception {
        // The result is a child named "workspace" inside a newly created temp directory; resolve
        // itself creates nothing, and the path is handed to XdcToolsHost.start before it is
        // returned.
        File folder = Files.createTempDirectory("xdc-test").resolve("workspace").toFile();
        XdcToolsHost.start(folder);
        return folder;
    }

    public static IProject project(String name) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    public static String installs(String relative) throws IOException {
        // The canonical form resolves symlinks and "..", so tests can compare it with plain string
        // equality.
        return new File(XdcToolsHost.installs(), relative).getCanonicalPath();
    }

    /** A temp copy of a folder of the installs, which no product registers. */
    public static File copy(String relative) throws IOException {
        Path from = new File(installs(relative)).toPath();
        Path to = Files.createTempDirectory("xdc-copy");
        // Files.walk visits the root first and each directory before its contents, so every
        // directory exists before files are copied into it; the try block closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path goes through toString so it resolves in the target's file
                // system; the root maps to "" and therefore to the temp directory itself, which
                // already exists.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        return to.toFile();
    }

    public static void drain() {
        // readAndDispatch returns false once the queue is empty, so this stops then and does not
        // wait for timers.
        while (Display.getDefault().readAndDispatch()) {
            // run what is queued
        }
    }

    public static <T extends Control> List<T> widgets(Composite root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first, in getChildren order, with a parent listed before its descendants.
        for (Control child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(widgets((Composite) child, type));
            }
        }
        return found;
    }

    public static void click(Composite root, String text) {
        for (Button button : widgets(root, Button.class)) {
            // Mnemonic ampersands are removed so "&Finish" matches "Finish"; the first match wins,
            // and the method throws if there is none.
            if (button.getText().replace("&", "").equals(text)) {
                // A blank Event is used, so listeners learn only the event type.
                button.notifyListeners(SWT.Selection, new Event());
                drain();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static void select(Combo combo, String item) {
        combo.select(combo.indexOf(item));
        // Combo.select sends no Selection event, so the listeners are notified explicitly.
        combo.notifyListeners(SWT.Selection, new Event());
        drain();
    }

    /** Runs on the next shell that opens, once it is visible: for dialogs whose open() blocks. */
    public static void onNextShell(java.util.function.Consumer<Shell> action) {
        Display display = Display.getDefault();
        // A snapshot of the shells open now, so the new shell can be told apart.
        List<Shell> before = java.util.Arrays.asList(display.getShells());
        // Checks every 200 ms and reschedules itself until a new visible shell appears, then runs
        // the action once; if no shell ever appears, it keeps polling.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && shell.isVisible()) {
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        });
    }
}
