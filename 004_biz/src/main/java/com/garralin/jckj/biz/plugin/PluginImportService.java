/*
 * Loads plugin jars from a folder under the working directory at runtime and registers their
 * Spring-annotated concrete classes as bean definitions in the running context. importPlugins
 * drives the flow. initContext fetches the bean factory once. loadJar wraps each jar in a new
 * class loader chained onto the last one. registerBean then loads every class through that newest
 * loader and hands it to insertBean. initContext must set the factory before any class reaches
 * insertBean.
 */
package com.garralin.jckj.biz.plugin;

import cn.hutool.core.io.FileUtil;

import com.garralin.jckj.base.support.spring.SpringUtils;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/** 
* 动态加载
*/
@Component
public class PluginImportService {

    @Value("${plugin.enable:true}")
    private boolean enable=true;

    /**
     * Resolved against user.dir, so the default "plugins" with a working directory of /app scans
     * /app/plugins.
     */
    @Value("${plugin.pluginPath:plugins}")
    private String pluginPath;

    private ApplicationContext applicationContext;

    /**
     * Holds the newest plugin loader, and each new one takes it as parent, so a later jar's
     * classes can resolve an earlier jar's classes but not the reverse.
     */
    private URLClassLoader classLoader;

    private DefaultListableBeanFactory defaultListableBeanFactory;

    /**
     * Loads every .jar in <working dir>/<pluginPath> into a plugin class loader, then registers
     * its annotated classes as bean definitions. An exception that escapes the loop skips all
     * remaining jars.
     */
    public void importPlugins() {
        initContext();
        if(!enable) {
            return;
        }
        // A null or empty configured value falls back to the same default that the placeholder
        // uses.
        if (StringUtils.isEmpty(pluginPath)) {
            pluginPath = "plugins";
        }
        String curProjectPath=System.getProperty("user.dir");
        String pluginAbsolutePath= curProjectPath + File.separator + pluginPath;

        File pluginFile=new File( pluginAbsolutePath);

        if(pluginFile.isDirectory()&&pluginFile.exists()){

            File[] jarFiles=pluginFile.listFiles((dir, name) -> name.endsWith(".jar"));
            if(jarFiles.length==0){
                return;
            }
            System.out.println(" <---------------开始热加载jar包 ---------------> ");
            try{
                for(File jarFile:jarFiles){
                    // When loadJar fails the jar is not scanned, and classLoader keeps pointing at
                    // the previous loader.
                    if(!loadJar(jarFile.getAbsolutePath())){
                        System.out.println("******jar包加载失败：" + jarFile.getAbsolutePath());
                    }else{
                        if(!registerBean(jarFile)){
                            System.out.println("******jar注册失败：" + jarFile.getAbsolutePath());
                        }
                        System.out.println("******jar热加载成功：" + jarFile.getAbsolutePath());
                    }
                }
                System.out.println(" <--------------- 热加载jar包结束 ---------------> ");
            }catch (Exception e){
                System.out.println(" <---------------热加载jar包异常 ---------------> ");

                e.printStackTrace();
            }
        }
    }


    private void initContext() {
        if(applicationContext!=null){
            return;
        }
        applicationContext =  SpringUtils.getApplicationContext();
        // The context must be configurable and backed by a DefaultListableBeanFactory. Because
        // this runs outside the try, a failed cast reaches importPlugins' caller.
        defaultListableBeanFactory = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) applicationContext).getBeanFactory();
    }

    /**
     * Opens the jar in a new class loader whose parent is the previous jar's loader (at first the
     * context class loader): on Java 9+ addURL can't be reached by reflection. Any failure is
     * printed and false is returned.
     */
    private boolean loadJar(String jarPath) {
        try {
            File jarFile= FileUtil.file(jarPath);
            //获取jar的URL，并加载
            classLoader = new URLClassLoader(new URL[]{jarFile.toURI().toURL()},
                    classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean registerBean(File file) {
        try (JarFile jarFile=new JarFile(file)) {
            Enumeration<JarEntry> en=jarFile.entries();
            while(en.hasMoreElements()){
                JarEntry je= en.nextElement();
                String name=je.getName();
                //只处理类文件
                if(name.endsWith(".class")){
                    // For example, the entry a/b/Foo.class becomes a.b.Foo.
                    String className= name.replace(".class", "").replaceAll("/",".");
                    // Initialize is true, so each class's static initializers run here. The first
                    // exception ends the scan of this jar, but definitions already registered from
                    // it stay.
                    insertBean(Class.forName(className, true, classLoader));
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void insertBean(Class<?> c) {

        if(isSpringBeanClass(c)){

            BeanDefinition beanDefinition=BeanDefinitionBuilder.genericBeanDefinition(c).getBeanDefinition();

            // The bean name is the fully qualified class name. If a bean with that name already
            // exists, from the context or an earlier jar, it is kept and this definition is
            // dropped.
            if(!defaultListableBeanFactory.containsBean(c.getName())){
                defaultListableBeanFactory.registerBeanDefinition(c.getName(), beanDefinition);
            }
        }
    }

    private boolean isSpringBeanClass(Class<?> cla) {
        if(cla == null){
            return false;
        }
        if(cla.isInterface()){
            return false;
        }
        if(Modifier.isAbstract(cla.getModifiers())){
            return false;
        }
        if(cla.getAnnotation(Component.class)!=null){
            return true;
        }
        if(cla.getAnnotation(Repository.class)!=null){
            return true;
        }
        if(cla.getAnnotation(Service.class)!=null){
            return true;
        }
        return false;
    }

}
