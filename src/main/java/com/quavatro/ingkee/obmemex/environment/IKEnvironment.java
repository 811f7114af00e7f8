/*
 * Maps environment name strings to enum constants. get resolves a name to its constant,
 * getSupportedEnv gathers every name, and toString returns the name.
 */
package com.quavatro.ingkee.obmemex.environment;

import java.util.HashSet;
import java.util.Set;

public enum IKEnvironment {
    Production("production"),
    QA("qa");

    public final String mName;

    IKEnvironment(String name) {
        this.mName = name;
    }

    /**
     * Case-sensitive match on mName; an unknown or null name throws an Error instead of returning
     * null.
     */
    static public IKEnvironment get(String env) {
        IKEnvironment[] envArr = IKEnvironment.values();
        for (IKEnvironment environment : envArr) {
            if (environment.mName.equals(env)) {
                return environment;
            }
        }
        throw new Error("暂未支持该类型的环境: " + env);
    }

    public static Set<String> getSupportedEnv() {
        Set<String> envSet = new HashSet<>();
        IKEnvironment[] envArr = IKEnvironment.values();
        for (IKEnvironment env : envArr) {
            String envName = env.mName;
            // Fails with a RuntimeException on the first name shared by two constants, so the
            // returned set matches the constants one for one.
            if (envSet.contains(envName)) {
                throw new RuntimeException("发现重复的环境名称: " + envName);
            } else {
                envSet.add(envName);
            }
        }

        return envSet;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return getName();
    }
}
