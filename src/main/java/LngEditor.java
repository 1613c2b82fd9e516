/*
 * Loads a list of strings from the selected file, lets the user edit them one at a time and saves
 * them back. edit reads a signed short count and that many UTF strings into the static items, and
 * showList displays them. commandAction handles picking an entry, applying the edit, saving and
 * leaving. The list, connection, streams and items are static fields shared with subclasses, and
 * saving goes through the overridable write, which lets a subclass choose the file layout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Редактор .lng файлов (Handy-Games): количество строк (short), затем строки в UTF.
 * Список строк и его команды служат и редактору class-файлов.
 */
public class LngEditor implements CommandListener
{
    static List list;
    static FileConnection connection;
    static String[] items;
    static DataInputStream input;
    static DataOutputStream output;

    public static void edit()
    {
        try
        {
            connection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName, Connector.READ);
            input = connection.openDataInputStream();
            // A negative count makes the array creation throw, which ends in fail.
            items = new String[input.readShort()];
            for (int i = 0; i < items.length; i++)
            {
                items[i] = input.readUTF();
            }
            input.close();
            connection.close();
            new LngEditor().showList();
        }
        catch (Exception e)
        {
            fail(e);
        }
    }

    /**
     * Closes whatever streams the failed step left open, ignoring close errors, then shows the
     * exception text.
     */
    static void fail(Exception e)
    {
        try
        {
            if (input != null) input.close();
            if (output != null) output.close();
            if (connection != null) connection.close();
        }
        catch (IOException ioe) {}
        Main.Error(e.toString());
    }

    final void showList()
    {
        list = new List("Содержание", List.IMPLICIT);
        list.addCommand(Main.saveCommand);
        list.addCommand(Main.backCommand);
        list.setCommandListener(this);
        for (int i = 0; i < items.length; i++)
        {
            // Untouched entries carry the forward arrow; applied edits switch to the back arrow.
            list.append(items[i], Main.forwardArrowImage);
        }
        Main.display.setCurrent(list);
    }

    /** Запись строк в файл */
    void write(DataOutputStream output) throws IOException
    {
        output.writeShort(items.length);
        for (int i = 0; i < items.length; i++)
        {
            output.writeUTF(items[i]);
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == Main.okCommand) // Применение отредактированной строки
        {
            // Uses the list's selection, which still points at the entry opened with
            // SELECT_COMMAND.
            int index = list.getSelectedIndex();
            items[index] = StringEditorScreen.editor.getString();
            list.set(index, items[index], Main.backArrowImage);
            Main.display.setCurrent(list);
        }
        if (command == Main.saveCommand) // Сохранение строк в файл
        {
            try
            {
                connection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName);
                // The file is deleted and created again, so the new content fully replaces the old
                // length.
                if (connection.exists())
                    connection.delete();
                connection.create();
                output = connection.openDataOutputStream();
                // Virtual call, so ClassEditor's override writes its own layout here.
                write(output);
                output.close();
                connection.close();
                Main.Complete();
            }
            catch (Exception e)
            {
                fail(e);
            }
        }
        if (command == Main.backCommand)
            Main.display.setCurrent(FileBrowser.fileList);
        if (command == Main.cancelCommand)
            Main.display.setCurrent(list);
        if (command == Main.clearCommand)
            StringEditorScreen.editor.setString("");
        if (command == List.SELECT_COMMAND)
            StringEditorScreen.showStringEditor(list, this);
    }
}
