package com.talroto.sdk;

import static org.junit.Assert.*;

import com.talroto.sdk.demo.MainActivity;

import org.junit.Test;

public class DemoJobsTest extends AppTestBase {

    @Test
    public void initFromTheDemo() {
        launch(MainActivity.class);
        agreeAndGrant();
        pass(3);
        System.out.println("LOG=" + demoLog() + " SERVER=" + server.takeLog());
        assertTrue(demoLog(), demoLog().contains("初始化成功"));
    }
}
