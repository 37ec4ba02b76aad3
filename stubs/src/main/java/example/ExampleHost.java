package example;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import talbelia.EatonUpsNodeMgmt;

/**
 * Stand-in for the host program: asks one UPS for its system info, then its instantaneous data,
 * and prints each answer.
 * Usage: ExampleHost ADDRESS PORT COMMUNITY
 */
public class ExampleHost {
    public static void main(String[] args) throws Exception {
        EatonUpsNodeMgmt node = new EatonUpsNodeMgmt(args[0], Integer.parseInt(args[1]), args[2]);
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        NodeCommEventHandler handler = (result, error) -> answers.add(error != null ? error : result);
        node.getNodeSysInfo(handler);
        print(answers.take());
        node.getInstantaneousData(handler);
        print(answers.take());
    }

    static void print(Object answer) throws IllegalAccessException {
        System.out.println(answer.getClass().getSimpleName());
        if (answer instanceof Exception) {
            System.out.println("  " + ((Exception) answer).getMessage());
            return;
        }
        for (Field field : answer.getClass().getFields()) {
            Object value = field.get(answer);
            if (value instanceof List)
                for (Object entry : (List<?>) value)
                    System.out.println("  " + field.getName() + " " + Arrays.toString((int[]) entry));
            else
                System.out.println("  " + field.getName() + " = " + value);
        }
    }
}
