/*
 * Shows a file of readUTF-encoded strings as an editable list and writes it back, and separately
 * rewrites a file in place by swapping bytes between its start and its end. loadStringList reads
 * every string into items, builds the list and registers the one instance as its listener.
 * commandAction then opens StringEditorScreen on a selected row, and that editor's OK, cancel and
 * clear commands come back to it; save rewrites the file from items. All state is static, so
 * items, list and the connection and stream fields belong to whichever file was loaded last, and
 * commandAction relies on loadStringList having run first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class StringListScreen implements CommandListener
{

        /**
         * Visible rows match items index for index, so the selected index addresses both.
         */
        private static List list;
        static FileConnection connection;
        /**
         * Set by the constructor and registered as the list's command listener, so list and editor
         * commands reach commandAction.
         */
        private static StringListScreen instance;
        private static DataInputStream input;
        private static DataOutputStream output;
    /**
     * items holds exactly the strings read from the file; buffer is a 10000-slot staging array
     * filled while reading.
     */
    private static String[] items, buffer;
    /**
     * reading is a loop flag: 1 while strings remain, set to 0 once EOFException marks the end of
     * the file.
     */
    private static int count, reading;
    private static int swapCount;
    private static int size;

    public StringListScreen()
    {
        instance = this;
    }
    public static void swapFileBytes()
    {
        try {
                byte[] data;
                connection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName);
                // The whole file is read into memory so the swapped array can be written back
                // through the same connection.
                size = (int)connection.fileSize();
                data = new byte[size];
                input = connection.openDataInputStream();
                input.readFully(data);
                input.close();
                // Количество байт, меняемых местами с конца и начала файла
                if (size < 100)
                    swapCount = 10+(size%10);
                else
                if (size < 200)
                    swapCount = 50+(size%20);
                else
                if (size < 300)
                    swapCount = 80+(size%20);
                else
                    swapCount = 100+(size%50);
                // Swaps data[i] with its mirror data[length-1-i] for the first swapCount
                // positions. For example, a 150-byte file gives swapCount 50+150%20 = 60,
                // exchanging bytes 0..59 with 149..90. swapCount depends only on the size, which
                // the rewrite keeps, so running this again on the same file swaps the same pairs
                // back.
                for (int i = 0; i < swapCount; i++)
                {
                    byte fromBeg = data[i];
                    data[i] = data[data.length - i - 1];
                    data[data.length - i - 1] = fromBeg;
                }
                output = connection.openDataOutputStream();
                output.write(data, 0, data.length);
                output.close();
                connection.close();
                Main.Complete();
        } catch(Exception e)
        {
        // On failure the streams and the connection are closed, close errors are ignored, and then
        // the message is reported.
        if(connection != null)
            try
            {
            if (input != null) input.close();
            if (output != null) output.close();
            connection.close();
            }
            catch(IOException ioexception) { }
        Main.Error(e.toString());

        }
    }
    public static void loadStringList()
    {
        // Creating an instance sets instance, which is registered as the list's listener below.
        new StringListScreen();
        try {
            buffer = new String[10000];
            count = 0;
            reading = 1;
                    connection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName, Connector.READ);
                input = connection.openDataInputStream();
                    // Strings are read one readUTF at a time until EOFException. The catch closes
                    // the file and copies the first count entries into items, so three strings
                    // give a 3-element items array. Any other IOException leaves through the outer
                    // catch.
                    while(reading != 0)
                    {
                        try {
                                buffer[count] = input.readUTF();
                                count++;
                            } catch (EOFException e)
                            {
                                reading = 0;
                                input.close();
                                connection.close();
                                items = new String[count];
                                System.arraycopy(buffer, 0, items, 0, count);
                            }
                    }
            list = new List("Содержание",List.IMPLICIT);
            list.addCommand(Main.saveCommand);
            list.addCommand(Main.backCommand);
            list.setCommandListener(instance);
            for (int i = 0; i < items.length; i++)
            {
                // Unedited rows carry the forward arrow image; the OK branch of commandAction
                // gives an edited row the back arrow, marking changed rows.
                list.append(items[i],Main.forwardArrowImage);
            }
            Main.display.setCurrent(list);

        } catch (Exception e)
        {
            if(connection != null)
            try
            {
                if (input != null) input.close();
                connection.close();
            }
            catch (IOException ioexception)
            {
            }
            Main.Error(e.toString());
        }

    }
        /**
         * Serves both the list and the editor TextBox, since showStringEditor passes this object
         * as the editor's listener; each branch compares by identity with Main's shared Command
         * objects.
         */
        public final void commandAction(Command command, Displayable displayable)
        {
            if (command == Main.okCommand) // Применение отредактированной строки
            {
                // Both the row and items are updated because saving writes from items, not from
                // the list.
                list.set(list.getSelectedIndex(), StringEditorScreen.editor.getString(), Main.backArrowImage); // Меняем значение
                items[list.getSelectedIndex()] = StringEditorScreen.editor.getString();
                Main.display.setCurrent(list); // Вывод на экран
            }
            if (command == Main.saveCommand) // Сохранение строк в файл
            {
                      try
                      {
                      connection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName);
                      // The file is deleted and recreated so the new content replaces it
                      // completely. Each item is then written with writeUTF, the same encoding
                      // loadStringList reads.
                      if (connection.exists())
                            connection.delete();
                      connection.create();
                      output = connection.openDataOutputStream();

                          for (int i = 0; i < items.length; i++)
                          {
                             output.writeUTF(items[i]);
                          }
                      output.close();
                      connection.close();
                      Main.Complete();
                    } catch (Exception e){
                    try {
                        if (output != null) output.close();
                        if (connection != null) connection.close();
                    } catch (java.io.IOException io)
                    {
                    }
                    Main.Error(e.toString());
                    }
            }
            // Back returns to the file browser without saving; edits remain only in items.
            if (command == Main.backCommand)
                    Main.display.setCurrent(FileBrowser.fileList);
            if (command == Main.cancelCommand) // если нажата отмена при редактировании
                Main.display.setCurrent(list);
            if (command == Main.clearCommand) // если нажата Очистить при редактировании строки
                StringEditorScreen.editor.setString("");
            if (command == List.SELECT_COMMAND)
            {
                // Opens the editor on the selected row; the edited text comes back through the
                // okCommand branch above.
                StringEditorScreen.showStringEditor(list, this);// Создаем экран с данными
            }
        }

}
