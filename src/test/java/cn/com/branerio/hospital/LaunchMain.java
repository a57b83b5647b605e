package cn.com.branerio.hospital;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the program without surefire: mvn -q test-compile exec:exec@launch */
public class LaunchMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
