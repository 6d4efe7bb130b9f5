/*
 * Stand-in for the app's web server, which can't be had: a small working replacement on the JDK's own
 * HTTP server, on 127.0.0.1. Calls come as POST <address><method> with the parameters as arg0, arg1, ...
 * and are answered with a JSON array of rows:
 *   queryShopOnlineTime(dept, year, month, day, flag): the shops of the data file that match all five;
 *   getByidAddAE(code, type, FID, start, end): stores the application, answers its new N_PICID;
 *   uploadFile (multipart: id and file): stores the picture against a known N_PICID, refuses others.
 * GET /images/<name> serves the files of the images folder. Anything else gets HTTP 404.
 * Run: java stubs/stub/StubServer.java PORT stubs/shops.tsv stubs/images
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer
{
	/** Stored applications by N_PICID: code, type, FID, start, end. */
	public final Map<String, List<String>> applications = new ConcurrentHashMap<>();
	/** Uploaded pictures by N_PICID. */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private final List<String[]> shops = new ArrayList<>();
	private final File images;
	private final HttpServer server;

	public static void main(String[] args) throws IOException
	{
		StubServer stub = new StubServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("stub server on http://127.0.0.1:" + stub.getPort() + "/");
	}

	/** Starts serving; port 0 takes a free port. */
	public StubServer(int port, File shopFile, File images) throws IOException
	{
		for (String line : Files.readAllLines(shopFile.toPath()))
		{
			if (!line.startsWith("#"))
			{
				shops.add(line.split("\t"));
			}
		}
		this.images = images;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer = null;
		if (path.startsWith("/images/"))
		{
			File file = new File(images, name);
			answer = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else if (name.equals("queryShopOnlineTime"))
		{
			answer = queryShopOnlineTime(args(body));
		} else if (name.equals("getByidAddAE"))
		{
			answer = getByidAddAE(args(body));
		} else if (name.equals("uploadFile"))
		{
			answer = uploadFile(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		if (answer != null)
		{
			exchange.getResponseBody().write(answer);
		}
		exchange.close();
	}

	/** The form's arg0 to arg4; a missing one is null. */
	private static List<String> args(byte[] body)
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
			{
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return Arrays.asList(form.get("arg0"), form.get("arg1"), form.get("arg2"), form.get("arg3"), form.get("arg4"));
	}

	private byte[] queryShopOnlineTime(List<String> args)
	{
		List<String> rows = new ArrayList<>();
		for (String[] shop : shops)
		{
			if (Arrays.asList(shop).subList(0, 5).equals(args))
			{
				rows.add(row("SHOP_NAME", shop[5], "ONLINE_TIME", shop[6], "STATE", shop[7]));
			}
		}
		return ("[" + String.join(",", rows) + "]").getBytes(StandardCharsets.UTF_8);
	}

	private synchronized byte[] getByidAddAE(List<String> args)
	{
		String id = String.valueOf(applications.size() + 1);
		applications.put(id, args);
		return ("[" + row("N_PICID", id) + "]").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] uploadFile(String contentType, byte[] body)
	{
		// Parts split on the boundary; ISO-8859-1 keeps each byte of the picture as one char.
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		Map<String, String> parts = new HashMap<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary)))
		{
			int start = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (start >= 0 && name.find())
			{
				parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
			}
		}
		String id = parts.get("id");
		if (!applications.containsKey(String.valueOf(id)) || !parts.containsKey("file"))
		{
			return null;
		}
		pictures.put(id, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
		return "[]".getBytes(StandardCharsets.UTF_8);
	}

	private static String row(String... keysAndValues)
	{
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			json.append(i > 0 ? "," : "").append('"').append(keysAndValues[i]).append("\":\"")
					.append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}
}
