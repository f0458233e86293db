/*
 * Stand-in for the native game's receiving side: the shadows beside this file take the place of
 * its JNI functions, and each call is printed and kept here for the tests to read.
 */
package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class NativeGame
{
    private static final List<String> events = new ArrayList<>();

    static void record(String call, Object... arguments)
    {
        String event = call + Arrays.stream(arguments).map(String::valueOf).collect(Collectors.joining(", ", "(", ")"));
        System.out.println("  native game <- " + event);
        synchronized (events)
        {
            events.add(event);
        }
    }

    /** The calls received so far, oldest first. */
    public static List<String> events()
    {
        synchronized (events)
        {
            return new ArrayList<>(events);
        }
    }

    public static void clear()
    {
        synchronized (events)
        {
            events.clear();
        }
    }
}
