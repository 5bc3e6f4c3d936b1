/*
 * Stand-in for the host platform's web layer: loads the JSON file named by the first argument into
 * the store and answers HTTP on 127.0.0.1 at the port named by the second. A POST to the
 * @ApiPostMapping path of a controller binds the JSON body to the method's parameter; a POST to
 * /webapi/<class name of an IBillWebApiPlugin> hands the JSON body to it as the params map. Each
 * result is written back as JSON, dates as yyyy-MM-dd. Requests are served one at a time.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.fa.common.util.DateUtil;

public class HostFront {

    private static final String WEBAPI = "/webapi/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Object[]> mappings = new HashMap<>();

    public static void main(String[] args) throws Exception {
        DataStore.load(args[0]);
        List<DynamicObject> users = DataStore.find("bos_user", null);
        UserServiceHelper.setCurrentUserId(users.isEmpty() ? 0L : users.get(0).getLong("id"));
        HostFront front = new HostFront();
        front.registerControllers("kd/fi/fa");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", front::handle);
        server.start();
        System.err.println("host front listening on http://127.0.0.1:" + args[1] + " for " + front.mappings.keySet());
    }

    private HostFront() {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setDateFormat(DateUtil.getShortDate());
        mapper.setTimeZone(TimeZone.getDefault());
        SimpleModule module = new SimpleModule();
        module.addSerializer(DynamicObject.class, new JsonSerializer<DynamicObject>() {
            @Override
            public void serialize(DynamicObject value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                provider.defaultSerializeValue(value.getValues(), gen);
            }
        });
        mapper.registerModule(module);
    }

    /** Finds the @ApiController classes in the class folders under a package and maps their paths. */
    private void registerControllers(String packagePath) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources(packagePath))) {
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            Path dir = Paths.get(url.toURI());
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = packagePath.replace('/', '.') + "." + dir.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                    if (type.isAnnotationPresent(ApiController.class)) {
                        Object controller = type.getDeclaredConstructor().newInstance();
                        for (Method method : type.getMethods()) {
                            if (method.isAnnotationPresent(ApiPostMapping.class)) {
                                mappings.put(method.getAnnotation(ApiPostMapping.class).value(), new Object[] { controller, method });
                            }
                        }
                    }
                }
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object[] mapping = mappings.get(path);
            Class<?> pluginClass = path.startsWith(WEBAPI) ? pluginClass(path) : null;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = Map.of("message", "only POST is served");
            } else if (mapping != null) {
                Method method = (Method) mapping[1];
                answer = method.invoke(mapping[0], mapper.readValue(body, method.getParameterTypes()[0]));
            } else if (pluginClass != null) {
                IBillWebApiPlugin plugin = (IBillWebApiPlugin) pluginClass.getDeclaredConstructor().newInstance();
                @SuppressWarnings("unchecked")
                Map<String, Object> params = mapper.readValue(body, Map.class);
                answer = plugin.doCustomService(params);
            } else {
                status = 404;
                answer = Map.of("message", "no API at " + path);
            }
        } catch (IOException e) {
            status = 400;
            answer = Map.of("message", "the body is not readable JSON: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = Map.of("message", String.valueOf(e));
        }
        byte[] out = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static Class<?> pluginClass(String path) {
        try {
            Class<?> type = Class.forName(path.substring(WEBAPI.length()), false, Thread.currentThread().getContextClassLoader());
            return IBillWebApiPlugin.class.isAssignableFrom(type) && !type.isInterface()
                    && !java.lang.reflect.Modifier.isAbstract(type.getModifiers()) ? type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
