/*
 * Collects a command code, params and options through chained setters, so that a subclass's build
 * can pass them to a Command constructor.
 */
package idv.zijun.liao.zjlibrary.sockets.commands;

import java.util.HashMap;

public abstract class CommandBuilder {

	protected int mCommand;
	protected HashMap<String, Object> mData = new HashMap<>();
	/**
	 * Stays null unless setOption is called.
	 */
	protected Command.CommandOptions mOptions;

	public CommandBuilder(int command) {
		mCommand = command;
	}

	public CommandBuilder setParams(String key, Object value) {
		// A repeated key keeps only its last value.
		mData.put(key, value);
		return this;
	}

	public CommandBuilder setOption(Command.CommandOptions options) {
		mOptions = options;
		return this;
	}

	public abstract Command build();

}
