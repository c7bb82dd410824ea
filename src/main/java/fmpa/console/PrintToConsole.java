package fmpa.console;

import java.io.IOException;

import org.eclipse.ui.console.MessageConsoleStream;

/**
 * @description 打印输出信息类
 */
public class PrintToConsole {

	/** 打印输出信息方法
	 *
	 * @param outPut：输出String
	 */
	public static void print(String outPut){
		// Each call opens a fresh stream on the shared console and closes it after writing.
		MessageConsoleStream out = FMPAConsoleFactory.getConsole().newMessageStream();

		// Brings the console view forward whenever this stream writes.
		out.setActivateOnWrite(true);
		out.println("outPut："+outPut);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
