/*
 * Runs the MIDlet inside MicroEmulator once for the whole class, with the phone's drive c mapped
 * to target/phone/.microemulator/filesystem/c, and tests it end to end. Each test writes its input
 * files into a fresh folder on that drive, walks the file browser to it, highlights entries and
 * fires commands straight into the screens' listeners. It then checks the bytes on disk or the
 * screen shown. current is called after each step so queued screen changes have happened before
 * anything is read, and since all tests share the emulator and its static screens, the navigation
 * helpers first return to a known screen.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the MIDlet in MicroEmulator as the host does and drives its screens through their
 * CommandListeners, with the phone's drives under target/phone.
 */
public class MainTest
{
    /**
     * Host folder that the emulator shows as drive c.
     */
    private static File drive;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        File home = new File("target/phone").getAbsoluteFile();
        drive = new File(home, ".microemulator/filesystem/c");
        // Deleted first so every run starts from empty drives.
        deleteTree(home);
        // Set before the emulator starts, so its file system root lands under target/phone.
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        // The system class loader lets the test see the same Main and FileBrowser statics as the
        // running MIDlet.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader",
                "--impl", "org.microemu.cldc.file.FileSystem", "Main"});
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 seconds until startup shows the browser's list.
        while (Main.display == null || current() != FileBrowser.fileList)
        {
            assertTrue("the drive list is shown", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Climbs with .. until the browser is at the root, where the drives are listed.
     */
    private static void toDriveList() throws Exception
    {
        while (!"/".equals(FileBrowser.currentPath)) select("..");
    }

    private static void deleteTree(File file)
    {
        File[] children = file.listFiles();
        // listFiles returns null for plain files and missing paths, which ends the recursion.
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /** The shown screen, once the screen changes asked for so far have been made. */
    private static Displayable current() throws Exception
    {
        // Two rounds of callSerially, each waiting up to 5 seconds, so work queued while the first
        // round ran has also finished.
        for (int i = 0; i < 2; i++)
        {
            CountDownLatch done = new CountDownLatch(1);
            Main.display.callSerially(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        return Main.display.getCurrent();
    }

    /** Picks a command on a screen, as the user does with a soft key. */
    private static void fire(Displayable screen, Command command) throws Exception
    {
        // The listener is read through a non-public method of the emulator's Displayable; the
        // command then runs on the test thread.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
    }

    private static void fire(Command command) throws Exception
    {
        fire(current(), command);
    }

    /** Back on the file list, highlights the entry and picks the command on it. */
    private static void pick(String name, Command command) throws Exception
    {
        // Starting from the file list lets pick work whatever screen the previous step left.
        Main.display.setCurrent(FileBrowser.fileList);
        current();
        List list = FileBrowser.fileList;
        int index = -1;
        // There is no break, so with duplicate names the last match is picked.
        for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(name)) index = i;
        assertTrue(name + " is listed", index >= 0);
        list.setSelectedIndex(index, true);
        fire(list, command);
    }

    private static void select(String name) throws Exception
    {
        pick(name, List.SELECT_COMMAND);
    }

    /** A new folder on drive c: holding the given files, opened in the browser. */
    private static File folder(String name, Object... files) throws Exception
    {
        File dir = new File(drive, name);
        dir.mkdirs();
        // files alternates names and contents, so it must have an even length.
        for (int i = 0; i < files.length; i += 2)
        {
            Files.write(new File(dir, (String) files[i]).toPath(), (byte[]) files[i + 1]);
        }
        // Opening from the drive list makes the browser show the new folder's contents.
        open(name);
        return dir;
    }

    private static void open(String name) throws Exception
    {
        toDriveList();
        select("c/");
        select(name + "/");
    }

    private static byte[] read(File dir, String name) throws IOException
    {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    private static byte[] numbered(int size)
    {
        byte[] data = new byte[size];
        // Values step by 7 and wrap past 255, so neighbouring bytes differ: index 37 holds 260,
        // stored as 4.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7 + 1);
        return data;
    }

    private static Alert alert(AlertType type) throws Exception
    {
        Displayable shown = current();
        assertTrue("an alert is shown, not " + shown, shown instanceof Alert);
        assertEquals(type, ((Alert) shown).getType());
        return (Alert) shown;
    }

    private static Object field(Object owner, String name) throws Exception
    {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void browsesDrivesAndFolders() throws Exception
    {
        // The drive list comes first so the title check does not depend on earlier tests.
        toDriveList();
        assertEquals("Список дисков", FileBrowser.fileList.getTitle());
        // The subfolder is made before folder opens browse, so it is listed.
        new File(drive, "browse/inner").mkdirs();
        folder("browse");
        assertEquals("c/browse/", FileBrowser.fileList.getTitle());
        assertEquals("..", FileBrowser.fileList.getString(0));
        select("inner/");
        assertEquals("c/browse/inner/", FileBrowser.currentPath);
        // Two steps up: inner back to browse, then browse back to c/.
        select("..");
        select("..");
        assertEquals("c/", FileBrowser.currentPath);
        select("..");
        assertEquals("Список дисков", FileBrowser.fileList.getTitle());
        assertEquals("c/", FileBrowser.fileList.getString(0));
    }

    @Test
    public void netLizardCipherXorsEachByteAndUndoesItself() throws Exception
    {
        byte[] input = numbered(300);
        File dir = folder("netlizard", "data.dat", input);
        pick("data.dat", Main.netLizardCipherCommand);
        alert(AlertType.CONFIRMATION);
        byte[] once = read(dir, "data.dat");
        // Byte i is xored with (100 + i) % 256, since % binds tighter than ^; byte 200 uses key
        // 44.
        for (int i = 0; i < input.length; i++) assertEquals((byte) (input[i] ^ (100 + i) % 256), once[i]);
        // The same command a second time must restore the input.
        pick("data.dat", Main.netLizardCipherCommand);
        assertArrayEquals(input, read(dir, "data.dat"));
    }

    @Test
    public void fishlabsCipherSwapsEndsAndUndoesItself() throws Exception
    {
        byte[] input = numbered(50);
        File dir = folder("fishlabs", "data.dat", input);
        pick("data.dat", Main.fishlabsCipherCommand);
        byte[] once = read(dir, "data.dat");
        // For 50 bytes the first byte takes the last one's value while byte 10 stays.
        assertEquals(input[49], once[0]);
        assertEquals(input[10], once[10]);
        pick("data.dat", Main.fishlabsCipherCommand);
        assertArrayEquals(input, read(dir, "data.dat"));
    }

    private static byte[] utfStrings(boolean counted, String... strings) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // counted puts the number of strings in front as a short, as the lng layout has.
        if (counted) out.writeShort(strings.length);
        for (String s : strings) out.writeUTF(s);
        return bytes.toByteArray();
    }

    /** Opens the file, edits line 1 to the given text with OK and saves. */
    private static void editSecondLine(String file, String text) throws Exception
    {
        select(file);
        List list = (List) current();
        list.setSelectedIndex(1, true);
        fire(list, List.SELECT_COMMAND);
        TextBox editor = (TextBox) current();
        // Clear is fired on the editor itself, which current returns here.
        fire(Main.clearCommand);
        assertEquals("", editor.getString());
        editor.setString(text);
        fire(Main.okCommand);
        // OK must return to the very same list, with the new text in place.
        assertSame(list, current());
        assertEquals(text, list.getString(1));
        fire(Main.saveCommand);
        alert(AlertType.CONFIRMATION);
    }

    @Test
    public void langEditorSavesTheEditedLine() throws Exception
    {
        // Written without a leading count, and the saved file must keep that layout.
        File dir = folder("lang", "text.lang", utfStrings(false, "one", "two", "three"));
        editSecondLine("text.lang", "два");
        assertArrayEquals(utfStrings(false, "one", "два", "three"), read(dir, "text.lang"));
    }

    @Test
    public void lngEditorSavesCountAndStrings() throws Exception
    {
        File dir = folder("lng", "MENU.LNG", utfStrings(true, "Новая игра", "Options", "Exit"));
        editSecondLine("MENU.LNG", "Настройки");
        DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, "MENU.LNG")));
        assertEquals(3, in.readShort());
        assertEquals("Новая игра", in.readUTF());
        assertEquals("Настройки", in.readUTF());
        assertEquals("Exit", in.readUTF());
        // -1 shows that nothing follows the three strings.
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void classEditorRewritesAStringLiteral() throws Exception
    {
        // The compiled test class supplies a real constant pool.
        byte[] original = Files.readAllBytes(new File("target/test-classes/Greeting.class").toPath());
        File dir = folder("classes", "Greeting.class", original);
        select("Greeting.class");
        List list = (List) current();
        // The literals appear in pool order.
        assertEquals(Arrays.asList("Hello", "World"), Arrays.asList(list.getString(0), list.getString(1)));
        // Back to the browser, since editSecondLine opens the file again from there.
        fire(Main.backCommand);
        // Мир takes 6 bytes against 5 for World, so every later byte must shift by one.
        editSecondLine("Greeting.class", "Мир");
        final byte[] saved = read(dir, "Greeting.class");
        // A null parent means the bootstrap loader is asked first and lacks Greeting, so findClass
        // defines it from the saved bytes instead of the class on the class path.
        Class<?> greeting = new ClassLoader(null)
        {
            protected Class<?> findClass(String name)
            {
                return defineClass(name, saved, 0, saved.length);
            }
        }.loadClass("Greeting");
        assertEquals("Мир", greeting.getMethod("second").invoke(null));
        // The other literal must be untouched.
        assertEquals("Hello", greeting.getMethod("first").invoke(null));
    }

    @Test
    public void resizerCutsAndGrowsAFile() throws Exception
    {
        byte[] input = numbered(10);
        File dir = folder("resize", "pack.dat", input);
        pick("pack.dat", Main.resizeCommand);
        TextBox size = (TextBox) current();
        assertEquals("10", size.getString());
        size.setString("4");
        fire(Main.okCommand);
        alert(AlertType.CONFIRMATION);
        assertArrayEquals(Arrays.copyOf(input, 4), read(dir, "pack.dat"));
        pick("pack.dat", Main.resizeCommand);
        ((TextBox) current()).setString("8");
        fire(Main.okCommand);
        // copyOf pads with zeros, which is what growing from 4 to 8 bytes must append.
        assertArrayEquals(Arrays.copyOf(Arrays.copyOf(input, 4), 8), read(dir, "pack.dat"));
        pick("pack.dat", Main.resizeCommand);
        fire(Main.cancelCommand);
        assertSame(FileBrowser.fileList, current());
        pick("pack.dat", Main.resizeCommand);
        ((TextBox) current()).setString("");
        // OK on an empty size must show an error and leave the 8 bytes unchanged.
        fire(Main.okCommand);
        alert(AlertType.ERROR);
        assertArrayEquals(Arrays.copyOf(Arrays.copyOf(input, 4), 8), read(dir, "pack.dat"));
    }

    @Test
    public void systemTableGoesToTextAndBackUnchanged() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 22 records, each a UTF name, eight ints and four groups of ints.
        for (int b = 0; b < 22; b++)
        {
            out.writeUTF("Сол" + b);
            for (int i = 1; i <= 8; i++) out.writeInt(b * 10 + i);
            // Record 3's third group is a single 0 instead of two values, so the records are not
            // all the same length.
            int[][] lists = {{2, 5, 6}, {1, 7}, b == 3 ? new int[] {0} : new int[] {1, b}, {0}};
            for (int[] list : lists) for (int value : list) out.writeInt(value);
        }
        byte[] binary = bytes.toByteArray();
        File dir = folder("system", "system.bin", binary);
        select("system.bin");
        alert(AlertType.CONFIRMATION);
        String text = new String(read(dir, "system.txt"), "UTF-8");
        // Record 0 as text: name and values joined by commas, with a comma after the last value
        // and CRLF at the end.
        assertTrue(text, text.startsWith("Сол0,1,2,3,4,5,6,7,8,2,5,6,1,7,1,0,0,\r\n"));
        // The binary is removed so the file compared next can only come from converting the text
        // back.
        new File(dir, "system.bin").delete();
        open("system");
        select("system.txt");
        alert(AlertType.CONFIRMATION);
        assertArrayEquals(binary, read(dir, "system.bin"));
    }

    @Test
    public void binaryOfUnknownTableShowsAnError() throws Exception
    {
        File dir = folder("unknown", "junk.bin", numbered(8));
        select("junk.bin");
        assertEquals("Невозможно открыть файл", alert(AlertType.ERROR).getString());
        // A failed conversion must not leave a text file behind.
        assertFalse(new File(dir, "junk.txt").exists());
    }

    private static byte[] png(int width, int height) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An all-black RGB image; only its size matters here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    @Test
    public void imageViewerShowsSizeStepsAndGoesBack() throws Exception
    {
        // notes.dat puts a file that is not an image in the folder.
        folder("images", "a.png", png(30, 20), "B.PNG", png(40, 10), "notes.dat", new byte[1]);
        select("a.png");
        ImageViewer viewer = (ImageViewer) current();
        assertEquals(30, field(viewer, "imageWidth"));
        assertEquals(20, field(viewer, "imageHeight"));
        // Key code -2 moves to B.PNG, the next image.
        viewer.keyPressed(-2);
        ImageViewer next = (ImageViewer) current();
        assertEquals("B.PNG", field(next, "fileName"));
        assertEquals(40, field(next, "imageWidth"));
        // Key code -7 goes back to the file list.
        next.keyPressed(-7);
        assertSame(FileBrowser.fileList, current());
    }

    @Test
    public void helpAndAboutGoBackToTheList() throws Exception
    {
        // Each form is titled with its command's label, and Back returns to the list.
        for (Command command : new Command[] {Main.helpCommand, Main.aboutCommand})
        {
            fire(FileBrowser.fileList, command);
            Form form = (Form) current();
            assertEquals(command.getLabel(), form.getTitle());
            fire(Main.backCommand);
            assertSame(FileBrowser.fileList, current());
        }
    }
}
