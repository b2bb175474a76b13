package stubs;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.Renrivo.android.Radiofx.Radiofx;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do, with the stand-in servers and host, and carries out the actions
 * of the file given as -Dactions=FILE, one a line, printing the foreground screen after each:
 * click ID, type TEXT, field ID TEXT, row N, back, menu TITLE, search, drag FROM TO, slide N,
 * touch, call ringing|offhook|idle, position LATITUDE LONGITUDE (at the top: for the first start),
 * wait SECONDS, screenshot FILE, start (the launcher opens the closed app), directory down|up,
 * open NAME (the foreground activity starts the app's activity NAME, as am start does).
 * Screenshots need Robolectric's native graphics. Without a file it starts the app, waits for the
 * first download, closes the message that tells of it and prints the main screen.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		String strActions = System.getProperty("actions", "");
		List<String> actions = strActions.isEmpty() ? Arrays.asList("wait 5", "touch") : Files.readAllLines(Paths.get(strActions), StandardCharsets.UTF_8);
		double[] position = { 53.55, 10.0 };
		int nLine = 0;
		for (; nLine < actions.size() && actions.get(nLine).trim().matches("(position\\s.*|#.*|)"); nLine++)
		{
			String[] words = actions.get(nLine).trim().split("\\s+");
			if (words[0].equals("position")) position = new double[] { Double.parseDouble(words[1]), Double.parseDouble(words[2]) };
		}
		Host host = Host.launch(Radiofx.class, position[0], position[1]);
		host.run(1);
		System.out.println("> start\n" + host.screen());
		for (String strLine : actions.subList(nLine, actions.size()))
		{
			if (strLine.trim().isEmpty() || strLine.startsWith("#")) continue;
			List<String> words = Arrays.asList(strLine.trim().split("\\s+"));
			String strRest = strLine.trim().substring(words.get(0).length()).trim();
			switch (words.get(0))
			{
				case "click": host.click(strRest); break;
				case "type": host.type(strRest); break;
				case "field": ((TextView) host.view(words.get(1))).setText(strRest.substring(words.get(1).length()).trim()); break;
				case "row": host.row(Integer.parseInt(strRest)); break;
				case "back": host.key(KeyEvent.KEYCODE_BACK); break;
				case "search": host.key(KeyEvent.KEYCODE_SEARCH); break;
				case "menu": host.menu(strRest); break;
				case "drag": host.drag(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2))); break;
				case "slide": host.slide(Integer.parseInt(strRest)); break;
				case "touch": host.touch(); break;
				case "call": host.setCallState(strRest.equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
						: strRest.equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE); break;
				case "position": position = new double[] { Double.parseDouble(words.get(1)), Double.parseDouble(words.get(2)) }; host.setPosition(position[0], position[1]); break;
				case "wait": host.run(Double.parseDouble(strRest)); break;
				case "screenshot": host.screenshot(strRest); break;
				case "start": if (host.top() != null) throw new IllegalStateException("the app is still open"); host = Host.launch(Radiofx.class, position[0], position[1]); break;
				case "directory": if (strRest.equals("down")) Servers.directory.stop(); else Servers.directory.start(); break;
				case "open": host.top().startActivity(new Intent().setClassName(host.top(), host.top().getPackageName() + "." + strRest)); break;
				default: throw new IllegalArgumentException("unknown action: " + strLine);
			}
			host.run(0.5);
			System.out.println("> " + strLine.trim() + "\n" + host.screen());
		}
	}
}
