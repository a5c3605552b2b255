package com.gartarex.outlander.activity.start;

import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void signIn() {
        Person ann = Person.register("安妮", 0, 1);
        signIn(ann);
        System.out.println("SCREEN " + phone.top() + ": " + phone.text());
    }
}
