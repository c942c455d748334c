/*
 * Checks the plugin loader used at startup. With no plugins folder in the working directory,
 * importPlugins registers nothing. Once a jar holding an annotated class is in the folder, a
 * second call registers a bean under the fully qualified class name. The jar is built during the
 * test by compiling a one-class source with the system Java compiler and packing the class file.
 * The folder and temporary sources are deleted in finally, because the first assertion needs the
 * folder absent on the next run.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.io.FileUtil;

import com.garralin.jckj.biz.plugin.PluginImportService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Plugin import as the start runs it: nothing without a plugins folder; a jar in it with a @Component class is
 * loaded and registered under the class name.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PluginImportTest {

    /**
     * The bean name expected for the plugin, which is the fully qualified name of the compiled
     * class.
     */
    private static final String PLUGIN = "plugin.integ.HelloPlugin";

    @Autowired
    private PluginImportService pluginImportService;
    @Autowired
    private ApplicationContext context;

    @Test
    void importsPluginJars() throws Exception {
        File plugins = new File(System.getProperty("user.dir"), "plugins");
        assertThat(plugins).doesNotExist();
        pluginImportService.importPlugins();
        assertThat(context.containsBean(PLUGIN)).isFalse();

        // a jar holding one @Component class, compiled here
        Path src = Files.createTempDirectory("plugin");
        Path java = Files.write(src.resolve("HelloPlugin.java"), ("package plugin.integ; @org.springframework.stereotype.Component"
                + " public class HelloPlugin { public String hello() { return \"hello\"; } }").getBytes(StandardCharsets.UTF_8));
        // Path of the jar or folder holding Spring's Component annotation, passed as the compile
        // classpath so the source can resolve it.
        String springContext = new File(Component.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // run returns 0 on success. getSystemJavaCompiler returns null on a runtime without a
        // compiler.
        assertThat(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", springContext, "-d", src.toString(), java.toString())).isZero();
        try {
            assertThat(plugins.mkdir()).isTrue();
            try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "hello.jar")))) {
                // The entry path must match the package for the class to load.
                jar.putNextEntry(new JarEntry("plugin/integ/HelloPlugin.class"));
                jar.write(Files.readAllBytes(src.resolve("plugin/integ/HelloPlugin.class")));
            }
            pluginImportService.importPlugins();
            Object bean = context.getBean(PLUGIN);
            // The bean's class comes from the plugin jar, so its method is called through
            // reflection.
            assertThat(bean.getClass().getMethod("hello").invoke(bean)).isEqualTo("hello");
        } finally {
            FileUtil.del(plugins);
            FileUtil.del(src.toFile());
        }
    }
}
