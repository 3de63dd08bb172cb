/*
 * Runs caller-chosen conversion code, either a Java class loaded by name or a JavaScript source
 * string, to turn binary-coded values into JSON, values into binary codes, or one JSON object into
 * another. The three Java paths follow the same order: load the class, require that it directly
 * declares the matching interface, build an instance through its no-argument constructor, then
 * look up the public method by name and exact parameter types and invoke it reflectively. The two
 * JavaScript paths create a fresh engine per call, evaluate the script, then call its global
 * function parse with the definition and value.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.ParseClassNotImplInterfaceException;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.ai.abc.apimapping.model.binary.BinaryValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行自定义解析类
 *
 *
 */
public class ExeCustomParseUtil {

    private static final Logger log = LoggerFactory.getLogger(ExeCustomParseUtil.class);

    private static String logInstanceName = "log";

    /**
     * 执行Java自定义解析代码将二进制码解析为JSON的方法
     *
     * @param className
     * @param definition
     * @param value
     * @return
     * @throws Exception
     */
    public static JSONObject exeJavaCustomParse(String className, BinaryValue definition, String value) throws Exception {

        //类是否实现了自定义解析接口
        Class<?> parseClass = Class.forName(className);
        Class[] interfaces = parseClass.getInterfaces();
        boolean isImpl = false;
        // getInterfaces lists only the interfaces the class itself declares, so a class that
        // inherits CustomParse from a superclass or through a subinterface fails this check.
        for (Class interfaceClass : interfaces) {
            if (interfaceClass.equals(CustomParse.class)) {
                isImpl = true;
                break;
            }
        }
        // The check fails before any instance is created, so a non-conforming class never has its
        // constructor run.
        if (!isImpl) {
            throw new ParseClassNotImplInterfaceException();
        }
        /**调用类的实现方法*/
        Constructor constructor = parseClass.getDeclaredConstructor();
        // A class without a no-argument constructor throws NoSuchMethodException on the lookup;
        // one whose constructor is not accessible from here throws IllegalAccessException.
        Object object = constructor.newInstance();

        String methodName = "parse";
        Class[] argsClass = new Class[2];
        argsClass[0] = BinaryValue.class;
        argsClass[1] = String.class;
        Object[] args = new Object[2];
        args[0] = definition;
        args[1] = value;

        // getMethod finds public methods only, and exceptions raised inside parse reach the caller
        // wrapped in InvocationTargetException.
        Method method = parseClass.getMethod(methodName, argsClass);

        /**将返回的数据解析封装到JSONObject对象中*/
        return (JSONObject) method.invoke(object, args);
    }

    /**
     * 执行Java自定义解析类将值解析为二进制码
     *
     * @param className
     * @param definition
     * @param value
     * @return
     * @throws Exception
     */
    public static String exeJavaCustomParseToBinary(String className, BinaryValue definition, String value)
            throws Exception {

        //类是否实现了自定义解析接口
        Class<?> parseClass = Class.forName(className);
        Class[] interfaces = parseClass.getInterfaces();
        boolean isImpl = false;
        // Same direct-declaration check as above, against CustomParseToBinary.
        for (Class interfaceClass : interfaces) {
            if (interfaceClass.equals(CustomParseToBinary.class)) {
                isImpl = true;
                break;
            }
        }
        if (!isImpl) {
            throw new ParseClassNotImplInterfaceException();
        }
        /**调用类实现的方法*/
        Constructor constructor = parseClass.getDeclaredConstructor();
        Object object = constructor.newInstance();

        // parseToBinary is looked up by the exact types BinaryValue and String, so an overload
        // with other parameter types is not picked.
        String methodName = "parseToBinary";
        Class[] argsClass = new Class[2];
        argsClass[0] = BinaryValue.class;
        argsClass[1] = String.class;
        Object[] args = new Object[2];
        args[0] = definition;
        args[1] = value;

        Method method = parseClass.getMethod(methodName, argsClass);
        return (String) method.invoke(object, args);
    }

    /**
     * 执行Javascript自定义解析代码将二进制码解析为JSON的方法
     *
     * @param jsContent
     * @param definition
     * @param value
     * @return
     */
    public static JSONObject exeJavaScriptCustomParse(String jsContent, BinaryValue definition, String value)
            throws Exception {
        log.debug("exeJavaScriptCustomParse start.....");
        ScriptEngineManager mgr = new ScriptEngineManager();
        // getEngineByName returns null when the runtime has no engine registered under this name.
        // eval then fails inside the try, and the exception is logged and rethrown.
        ScriptEngine engine = mgr.getEngineByName("JavaScript");

        /**调用js中的方法，并将解析的数据保存到JSONObject对象中*/
        try {
            log.debug("exeJavaScriptCustomParse jsContent={}", jsContent);
            log.debug("exeJavaScriptCustomParse definition={}", definition);
            log.debug("exeJavaScriptCustomParse value={}", value);

            engine.eval(jsContent);
            Invocable invoke = (Invocable) engine;
            // The script's parse must return JSON object text. A non-string result fails the cast,
            // and text that is not a JSON object makes the JSONObject constructor throw.
            return new JSONObject((String) invoke.invokeFunction("parse", definition, value));
        }
        catch (Exception e) {
            log.error("Execute Javascript Exception", e);
            throw e;
        }
    }

    /**
     * 执行Javascript自定义解析代码将值解析为二进制码的方法
     *
     * @param jsContent
     * @param definition
     * @param value
     * @return
     */
    public static String exeJavaScriptCustomParseToBinary(String jsContent, BinaryValue definition, String value)
            throws Exception {
        log.debug("exeJavaScriptCustomParseToBinary start.....");
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        /**调用js中的方法*/
        try {
            log.debug("exeJavaScriptCustomParseToBinary jsContent={}",jsContent);
            log.debug("exeJavaScriptCustomParseToBinary definition={}",definition);
            log.debug("exeJavaScriptCustomParseToBinary value={}",value);
            engine.eval(jsContent);
            Invocable invoke = (Invocable) engine;
            // The script is entered through a function named parse here as well, not parseToBinary
            // as on the Java path, and its result must be a string.
            return (String) invoke.invokeFunction("parse", definition, value);
        }
        catch (Exception e) {
            log.error("Execute Javascript Exception", e);
            throw e;
        }
    }
    
    /**
     * 调用JavaClass的parse方法，将Json解析为Json
     * 
     * @param className
     * @param source
     * @param target
     * @param fieldMapping
     * @return
     */
    public static JSONObject parseCustomJsonToJson(String className, JSONObject source, JSONObject target,
			NormalFieldMapping fieldMapping) throws Exception {
		// 类是否实现了自定义解析接口
		Class<?> parseClass = Class.forName(className);
		Class[] interfaces = parseClass.getInterfaces();
		boolean isImpl = false;
		// Same direct-declaration check, against CustomJsonToJsonParse.
		for (Class interfaceClass : interfaces) {
			if (interfaceClass.equals(CustomJsonToJsonParse.class)) {
				isImpl = true;
				break;
			}
		}
		if (!isImpl) {
			throw new ParseClassNotImplInterfaceException();
		}
		/**调用类的实现方法*/
        Constructor constructor = parseClass.getDeclaredConstructor();
        Object object = constructor.newInstance();

        String methodName = "parse";
        Class[] argsClass = new Class[3];
        argsClass[0] = JSONObject.class;
        argsClass[1] = JSONObject.class;
        argsClass[2] = NormalFieldMapping.class;
        
        Object[] args = new Object[3];
        args[0] = source;
        args[1] = target;
        args[2] = fieldMapping;
        
        Method method = parseClass.getMethod(methodName, argsClass);
        // Returns whatever JSONObject the implementation produces. The target passed in reaches it
        // unchanged, and whether the target is filled in or replaced is up to that implementation.
        return (JSONObject) method.invoke(object, args);
	}
}
