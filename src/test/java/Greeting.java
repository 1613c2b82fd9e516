/** A class whose two string literals the class editor test edits. */
public class Greeting
{
    public static String first()
    {
        // The test expects "Hello" and "World" as the first two literals, in this order.
        return "Hello";
    }

    public static String second()
    {
        return "World";
    }
}
