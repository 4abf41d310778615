/*
 * The remote interface that the example's provider exports and its consumer calls.
 */
package org.zenritec.dubbo.example;

public interface Greeter {

    String greet(String name);
}
