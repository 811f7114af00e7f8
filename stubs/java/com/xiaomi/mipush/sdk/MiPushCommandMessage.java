package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for the result of a MiPush command (such as "register") as the SDK hands it to the
 * receiver: the command, its result code and its arguments (for "register", the registration id).
 */
public class MiPushCommandMessage {
    private String command;
    private long resultCode;
    private List<String> commandArguments;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }
}
