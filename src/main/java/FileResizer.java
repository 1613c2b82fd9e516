/*
 * Sets a file's length from a number the user types. resize opens the selected file and shows a
 * numeric box holding its current size, keeping the connection open in a static field.
 * commandAction then cuts the file with truncate when the number is smaller, or appends zero bytes
 * from the old end otherwise. It closes the connection on OK, on error and on cancel before
 * showing the result or returning to the list.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Изменение размера файла: обрезает файл или дописывает в конец нулевые байты.
 */
public final class FileResizer implements CommandListener
{
    private static FileConnection connection;
    private static TextBox sizeEditor;
    private static FileResizer instance;

    public static void resize()
    {
        instance = new FileResizer();
        try
        {
            connection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName);
            // Prefilled with the current size, up to 10 characters.
            sizeEditor = new TextBox(FileBrowser.selectedName, String.valueOf(connection.fileSize()), 10, TextField.NUMERIC);
            sizeEditor.addCommand(Main.okCommand);
            sizeEditor.addCommand(Main.cancelCommand);
            sizeEditor.setCommandListener(instance);
            Main.display.setCurrent(sizeEditor);
        }
        catch (Exception e)
        {
            close();
            Main.Error(e.toString());
        }
    }

    /**
     * Swallows close errors so callers can go on to show their message.
     */
    private static void close()
    {
        try
        {
            if (connection != null) connection.close();
        }
        catch (IOException ioe) {}
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == Main.okCommand) // Новый размер файла
        {
            try
            {
                // An empty box makes parseLong throw, so the error branch closes the connection
                // and leaves the file as it was.
                long newSize = Long.parseLong(sizeEditor.getString());
                long oldSize = connection.fileSize();
                if (newSize < oldSize)
                {
                    connection.truncate(newSize);
                }
                else
                {
                    // Дописываем нули в конец файла
                    OutputStream output = connection.openOutputStream(oldSize);
                    // Equal sizes write nothing; growing from 4 to 8 appends 4 zero bytes.
                    output.write(new byte[(int) (newSize - oldSize)]);
                    output.close();
                }
                close();
                Main.Complete();
            }
            catch (Exception e)
            {
                close();
                Main.Error(e.toString());
            }
        }
        if (command == Main.cancelCommand)
        {
            close();
            Main.display.setCurrent(FileBrowser.fileList);
        }
    }
}
