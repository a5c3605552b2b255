package com.gartarex.outlander;

import org.junit.Test;

/**
 * The README's start command: opens the app from its launcher under Robolectric, with the stand-in
 * server running, and prints every screen it reaches. Logged out, the app shows its guide; then a
 * person signs in with phone and password (-Dphone=... -Dpassword=..., or a new one registered on
 * the server) and the app goes on to its home screen.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        phone.printScreens = true;
        String number = System.getProperty("phone");
        Person person = number == null ? Person.register("游客", 1, 0) : new Person(number);
        if (number != null) {
            person.password = System.getProperty("password");
        }
        System.out.println("[start] signing in as " + person.phone);
        signIn(person);
        phone.settle();
    }
}
