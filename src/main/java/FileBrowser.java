/*
 * Shows the phone's file system as an implicit list, lets the user move through drives and
 * folders, and routes the highlighted file to a handler picked by its extension. The constructor
 * attaches the menu commands, fills the list through refreshList and shows it; every later action
 * arrives in commandAction. State is kept in static fields: currentPath, selectedName and
 * fileList, which ImageViewer and Main.Complete also use. Handlers such as FileResizer.resize or
 * LngEditor.edit take no arguments and are called only after selectedName has been set. After a
 * file action or a navigation step the path is copied to Main.lastPath.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Listens both to the list and to the about and help forms, so the Back command on those forms
 * also comes here.
 */
public final class FileBrowser implements CommandListener
{
    /**
     * Walks either the drive roots or the current folder's entries, and is used within a single
     * refreshList pass.
     */
    private static Enumeration entries;
    /**
     * currentPath is "/" for the drive list, otherwise a root-relative path ending in "/" such as
     * "E:/games/". The URL concatenations below depend on that trailing slash.
     */
    static String selectedName, currentPath;
    private static String lowerName; 
    /**
     * Also reused as scratch space for the slash position while handling "..".
     */
    private static int selectedIndex;
    /**
     * Kept in a field so the error path in refreshList can reach the connection it opened.
     */
    private static FileConnection currentDir;
    /**
     * Created once when the class loads and shared with other screens, so they can return to it or
     * read its selection.
     */
    static List fileList = new List(null, List.IMPLICIT);
    
    public FileBrowser()
    {
        // Also reads the value other actions store in Main.lastPath, although after startup
        // it is always "/".
        currentPath = Main.lastPath;
        //commands
        fileList.addCommand(Main.netLizardCipherCommand);
        fileList.addCommand(Main.fishlabsCipherCommand);
        fileList.addCommand(Main.resizeCommand);
        fileList.addCommand(Main.helpCommand);
        fileList.addCommand(Main.aboutCommand);
        fileList.addCommand(Main.exitCommand);
        fileList.setCommandListener(this);
        // Fills the list for the starting path before it becomes the current screen.
        refreshList();
        Main.display.setCurrent(fileList);        
    }
    
    public final void commandAction(Command c, Displayable d)
    {
        //file resizer
        if(c == Main.resizeCommand)
        {
            // Each file command reads the highlighted entry again, because the highlight may have
            // moved since the last action.
            selectedIndex = fileList.getSelectedIndex();
            selectedName = fileList.getString(selectedIndex);
            // Entries ending in "/" (folders, and every drive at the root) and the ".." entry are
            // skipped, so the action only runs on plain files.
            if (!selectedName.endsWith("/") && !selectedName.equals(".."))
            {
                FileResizer.resize();
                // Every file action then saves the current path in Main.lastPath.
                Main.lastPath = currentPath;
            }
        }
        //netLizard cipher
        if(c == Main.netLizardCipherCommand)
        {
            selectedIndex = fileList.getSelectedIndex();
            selectedName = fileList.getString(selectedIndex);
            if (!selectedName.endsWith("/") && !selectedName.equals(".."))
            {
                try
                {
                    // The connection is stored in StringListScreen.connection so the catch block
                    // below can close it.
                    StringListScreen.connection = (FileConnection) Connector.open("file:///" + currentPath + selectedName);
                    // The whole file is read into memory, so the buffer holds exactly fileSize
                    // bytes.
                    int fileSize = (int) StringListScreen.connection.fileSize();
                    byte[] buffer = new byte[fileSize];
                    DataInputStream inputStream = StringListScreen.connection.openDataInputStream();
                    inputStream.readFully(buffer);
                    inputStream.close();
                    // Each byte is XORed with a key that starts at 100, goes up by one per byte
                    // and wraps from 255 to 0. For example, bytes 0, 1, 155 and 156 use keys 100,
                    // 101, 255 and 0. XOR with the same key sequence undoes itself, so running the
                    // command twice restores the file.
                    int code = 100;
                    for(int i=0; i<buffer.length; i++)
                    {
                        buffer[i] ^= code;
                        code++;
                        if(code > 255) code=0;
                    }                    
                    // The output has the same length as the input and is written from offset 0, so
                    // the file is overwritten in place.
                    DataOutputStream outputStream=StringListScreen.connection.openDataOutputStream();
                    outputStream.write(buffer, 0, fileSize);
                    outputStream.close();
                    StringListScreen.connection.close();
                    // Shows the success alert and then returns to fileList.
                    Main.Complete();
                }
                catch (Exception e)
                {
                    try
                    {
                        // Errors from closing are ignored, so the alert reports the original
                        // exception.
                        if(StringListScreen.connection != null) StringListScreen.connection.close();
                    }
                    catch(IOException ioe) {}                    
                    Main.Error(e.toString());
                }
                // Saved whether or not the cipher succeeded.
                Main.lastPath = currentPath;
            }
        }
        //fishlabs cipher
        if(c == Main.fishlabsCipherCommand)
        {
            selectedIndex = fileList.getSelectedIndex();
            selectedName = fileList.getString(selectedIndex);
            if (!selectedName.endsWith("/") && !selectedName.equals(".."))
            {
                // Called with no arguments; it runs after selectedName has been set above.
                StringListScreen.swapFileBytes();
                Main.lastPath = currentPath;
            }
        }
        //file click
        if (c == List.SELECT_COMMAND)
        {
            selectedIndex = fileList.getSelectedIndex();
            selectedName = fileList.getString(selectedIndex);
            // The lower-cased copy makes extension checks case-insensitive, so "MENU.PNG" counts
            // as an image. A name with none of the extensions below is ignored.
            lowerName = selectedName.toLowerCase();
            if (!selectedName.endsWith("/") && !selectedName.equals(".."))
            {
                //lang file
                if(lowerName.endsWith(".lang")) StringListScreen.loadStringList();
                //lng file
                if(lowerName.endsWith(".lng")) LngEditor.edit();
                //class file
                if(lowerName.endsWith(".class")) ClassEditor.edit();                
                //bin file
                if(lowerName.endsWith(".bin"))
                {
                    // Passed both the file's URL and the URL of its folder.
                    TextBinaryConverter.binaryToText("file:///"+currentPath + selectedName,"file:///"+currentPath);
                }         
                //text file
                if(lowerName.endsWith(".txt"))
                {
                    TextBinaryConverter.textToBinary("file:///"+currentPath + selectedName,"file:///"+currentPath);
                }
                //image file
                if(lowerName.endsWith(".png") || lowerName.endsWith(".bmp") || lowerName.endsWith(".gif") || lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg"))
                {
                    // The viewer reads the list's selected index in its constructor, so it must be
                    // built while this file is still highlighted.
                    ImageViewer viewer = new ImageViewer(currentPath, selectedName);
                    Main.display.setCurrent(viewer);
                }

            }
            else
            {
                // The drive list has no ".." entry, so any selection there is a root and becomes
                // the whole path.
                if (currentPath.equals("/"))
                {
                    currentPath = selectedName;
                }
                else if (selectedName.equals(".."))
                {
                    // Looks for the slash before the trailing one. For "E:/games/" the search
                    // starts at index 7 and finds 2, so the path becomes "E:/". For a root such as
                    // "E:/" none is found and the path goes back to "/".
                    selectedIndex = currentPath.lastIndexOf('/', currentPath.length() - 2);
                    if (selectedIndex != -1)
                    {
                        currentPath = currentPath.substring(0, selectedIndex + 1);
                    }
                    else
                    {
                        currentPath = "/";
                    }
                  }
                  else
                  {
                      // Folder entries already end in "/", so the path keeps its trailing slash.
                      currentPath = currentPath + selectedName;
                  }
                  refreshList();
             }
             // Navigation updates lastPath too, even when the new folder fails to list.
             Main.lastPath = currentPath;
        }
        // Back from the about or help form returns to the list without rebuilding it.
        if(c == Main.backCommand)
        {
            Main.display.setCurrent(fileList);
        }
        //exit command
        if(c == Main.exitCommand)
        {
            // Calls destroyApp directly, which calls notifyDestroyed to end the MIDlet.
            Main.instance.destroyApp(true);
        }
        //about command
        if(c == Main.aboutCommand)
        {
            // Shows a fixed text with a Back command; this listener handles Back.
            Form form = new Form("О программе");
            form.append("LangEditor v.1.1\n"
                    + "Автор: Nemo\n"
                    + "Поддержка (WebMoney):\n"
                    + "R000000000000\n"
                    + "Z000000000000\n"
                    + "U000000000000\n"
                    + "E000000000000\n"
                    + "e-mail: nemo@mail.example\n"
                    + "ICQ: 1234567\n"
                    + "http://nemo.example\n"
                    + "(c) Nemo Studio, 2011");
            form.addCommand(Main.backCommand);
            form.setCommandListener(this);
            Main.display.setCurrent(form);
        }
        //help command
        if(c == Main.helpCommand)
        {
            // Built fresh on each request, like the about form, and dismissed through backCommand.
            Form form = new Form("Помощь");
            form.append("Данная программа предназначена для редактирования некоторых файлов из Java-игр."
                    + " В неё входит следующее:"
                    + "\n- Шифратор/дешифратор файлов и текста от NetLizard. На данный момент есть только шифр #1, поэтому после расшифровки проверяем файлы просмотрщиком изображений (можно через эту программу), или текстовым редактором для поиска текста (кодировка Win-1251)."
                    + "\n- Редактор .lng файлов из игр от Handy-Games."
                    + "\n- Редактор текста в class-файлах."
                    + "\n- Редактор .lang файлов от Fishlabs."
                    + "\n- Шифратор/дешифратор файлов от Fishlabs."
                    + "\n- Изменение размера файла под нужный (по байтам), что бывает необходимо при замене ресурсов в пак-файлах и в других случаях.");
            form.addCommand(Main.backCommand);
            form.setCommandListener(this);
            Main.display.setCurrent(form);
        }
    }

    /**
     * Rebuilds fileList for currentPath: the drive roots when the path is "/", otherwise a ".."
     * entry followed by the folder's entries, each with an icon picked by suffix. A failure is
     * shown through Main.Error and leaves whatever entries were already appended.
     */
    private static void refreshList()
    {
        try
        {
            // The list is cleared first so that repeated calls do not pile up entries.
            fileList.deleteAll();
            if ("/".equals(currentPath))
            {
                entries = FileSystemRegistry.listRoots();
                fileList.setTitle("Список дисков");
            }
            else
            {
                // selectedName briefly holds the folder URL; the next selection overwrites it.
                selectedName = "file:///" + currentPath;
                // Read mode is enough to list the entries.
                currentDir = (FileConnection) Connector.open(selectedName, Connector.READ);
                entries = currentDir.list();
                // ".." is always at index 0 in a folder listing, which is why ImageViewer wraps to
                // index 1 and never lands on it.
                fileList.append("..", Main.backImage);
                fileList.setTitle(currentPath);
            }
            while (entries.hasMoreElements())
            {
                String fileName = (String) entries.nextElement();
                lowerName = fileName.toLowerCase();
                // At the root every entry gets the disk icon, whatever its name.
                if ("/".equals(currentPath))
                {
                    fileList.append(fileName, Main.diskImage);
                }
                else
                {
                    // The first matching suffix wins, so an entry ending in "/" is always shown as
                    // a folder.
                    if(lowerName.endsWith("/"))
                    {
                        fileList.append(fileName, Main.folderImage);
                    }
                    else
                    {
                        if(lowerName.endsWith(".class"))
                        {
                            fileList.append(fileName, Main.classImage);
                        }
                        else
                        {                            
                            if(lowerName.endsWith(".lng") || lowerName.endsWith(".lang"))
                            {
                                fileList.append(fileName, Main.langImage);
                            }
                            else
                            {
                                if(lowerName.endsWith(".bin"))
                                {
                                    fileList.append(fileName, Main.binImage);
                                }
                                else
                                {
                                    if(lowerName.endsWith(".txt"))
                                    {
                                        fileList.append(fileName, Main.textImage);
                                    }
                                    else
                                    {
                                        if(lowerName.endsWith(".png") || lowerName.endsWith(".bmp") || lowerName.endsWith(".gif") || lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg"))
                                        {
                                            fileList.append(fileName, Main.imageIcon);
                                        }
                                        else
                                        {
                                            fileList.append(fileName, Main.fileImage);
                                        }
                                    }
                                }
                            }                            
                        }
                    }
                }
            }
            if (currentDir != null) currentDir.close(); // освобождаем соединение
        }
        catch (Exception err)
        {
            try
            {
                // Close errors are ignored so that the listing error is the one reported.
                if (currentDir != null) currentDir.close();
            }
            catch (IOException ioe) {}
            Main.Error(err.toString());
        }
    }
}
