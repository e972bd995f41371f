/*
 * Tests the command and builder base classes through minimal subclasses. Cmd exposes the protected
 * data and options fields and defines a payload, and Builder turns its collected command number,
 * params and options into a Cmd. The tests check how repeated params merge, that options are
 * passed through as the same object, and that having no params leaves the data null.
 */
package idv.zijun.liao.zjlibrary.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import idv.zijun.liao.zjlibrary.sockets.commands.Command;
import idv.zijun.liao.zjlibrary.sockets.commands.CommandBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /** A caller's command: its payload is the command number and the JSON data. */
    static class Cmd extends Command {
        Cmd(int command, HashMap<String, Object> params) {
            super(command, params);
        }

        Cmd(int command, HashMap<String, Object> params, CommandOptions options) {
            super(command, params, options);
        }

        /**
         * Exposes the protected fields so the tests can inspect what the base constructor stored.
         */
        JSONObject data() {
            return mData;
        }

        CommandOptions options() {
            return mOptions;
        }

        @Override
        public String getPayload() {
            // The payload is the number, a colon and the JSON text, or nothing after the colon
            // when there is no data, so command 2 without params gives "2:".
            return mCommand + ":" + (mData == null ? "" : mData.toString());
        }
    }

    static class Builder extends CommandBuilder {
        Builder(int command) {
            super(command);
        }

        @Override
        public Cmd build() {
            // Picks the constructor by whether setOption was called, so both base constructors are
            // exercised.
            return mOptions == null ? new Cmd(mCommand, mData) : new Cmd(mCommand, mData, mOptions);
        }
    }

    @Test
    public void builderGivesCommandWithParams() throws Exception {
        Command.CommandOptions options = new Command.CommandOptions();
        // Setting "a" twice is expected to keep the last value, 2, without adding a key, hence a
        // length of 2.
        Cmd cmd = (Cmd) new Builder(7).setParams("a", 1).setParams("b", "x").setParams("a", 2)
                .setOption(options).build();

        assertEquals(2, cmd.data().getInt("a"));
        assertEquals("x", cmd.data().getString("b"));
        assertEquals(2, cmd.data().length());
        assertSame(options, cmd.options());
        // A single param gives JSON with one key, so the expected payload text does not depend on
        // key order.
        assertEquals("7:{\"a\":2}", new Builder(7).setParams("a", 2).build().getPayload());
    }

    @Test
    public void nullOrEmptyParamsLeaveDataNull() {
        assertNull(((Cmd) new Builder(1).build()).data());
        assertNull(new Cmd(1, null).data());
        assertNull(new Cmd(1, null, new Command.CommandOptions()).data());
    }
}
