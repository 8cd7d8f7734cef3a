package kd.tmc.am.formplugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.Host;
import kd.bos.host.HostConsole;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** Runs console commands against a fresh stand-in host, as a user would. */
public abstract class HostTest {
    private final HostConsole console = new HostConsole();

    @BeforeEach
    void freshHost() {
        Host.reset();
    }

    /** Loads a data file, by its path from the project's folder: an example's, or the tests' own. */
    protected void data(String file) {
        try {
            Store.get().loadFile(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the commands and returns all that they showed. */
    protected List<String> run(String... commands) {
        List<String> out = new ArrayList<>();
        for (String c : commands) {
            out.addAll(console.execute(c));
        }
        out.stream().filter(s -> s.startsWith("failed")).findFirst().ifPresent(s -> {
            throw new AssertionError(s);
        });
        return out;
    }

    protected HostView view() {
        return Host.current();
    }

    protected IDataModel model() {
        return Host.current().getModel();
    }
}
