/*
 * Lists and rewrites the string literals of a class file. edit loads the file into data and walks
 * the constant pool, recording where each entry starts and which Utf8 entries String entries point
 * to. It then fills offsets and the inherited items in pool order and shows the shared list. On
 * save, write copies data unchanged except those Utf8 entries, which take the items' current text.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Редактор текста в class-файлах: строковые константы (CONSTANT_Utf8, на которые указывают
 * CONSTANT_String) в порядке пула констант. Остальные байты файла сохраняются как были.
 */
public final class ClassEditor extends LngEditor
{
    /**
     * Original bytes; write copies everything except the edited entries from here.
     */
    private static byte[] data;
    /** Смещения в файле записей Utf8 со строковыми константами */
    private static int[] offsets;

    public static void edit()
    {
        try
        {
            connection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName, Connector.READ);
            data = new byte[(int) connection.fileSize()];
            input = connection.openDataInputStream();
            input.readFully(data);
            input.close();
            connection.close();

            input = new DataInputStream(new ByteArrayInputStream(data));
            input.skipBytes(8); // magic, minor, major
            int count = input.readUnsignedShort();
            int[] entryOffsets = new int[count];
            String[] texts = new String[count];
            boolean[] literal = new boolean[count];
            int found = 0;
            for (int i = 1; i < count; i++)
            {
                // Offset of the tag byte, found as the number of bytes read so far; the first
                // entry is at 10, after the 8 header bytes and the 2-byte count.
                entryOffsets[i] = data.length - input.available();
                int tag = input.readUnsignedByte();
                if (tag == 1) texts[i] = input.readUTF(); // Utf8
                else if (tag == 8) // String
                {
                    int index = input.readUnsignedShort();
                    // Counted once, so an entry referenced by several String constants becomes a
                    // single item.
                    if (!literal[index]) found++;
                    literal[index] = true;
                }
                else if (tag == 7) input.skipBytes(2); // Class
                else if (tag == 5 || tag == 6) // Long и Double занимают две ячейки
                {
                    input.skipBytes(8);
                    i++;
                }
                else input.skipBytes(4);
            }
            offsets = new int[found];
            items = new String[found];
            found = 0;
            // A second pass is needed because a String entry may point to a later Utf8 entry;
            // ascending order keeps offsets increasing, which write relies on.
            for (int i = 1; i < count; i++)
            {
                if (literal[i])
                {
                    offsets[found] = entryOffsets[i];
                    items[found++] = texts[i];
                }
            }
            new ClassEditor().showList();
        }
        catch (Exception e)
        {
            fail(e);
        }
    }

    void write(DataOutputStream output) throws IOException
    {
        int from = 0;
        for (int k = 0; k < offsets.length; k++)
        {
            int at = offsets[k];
            output.write(data, from, at + 1 - from); // до тега включительно
            output.writeUTF(items[k]);
            // Resume after the old entry: tag, 2-byte length, then that many bytes, so Hello at
            // offset 100 resumes copying at 108.
            from = at + 3 + (((data[at + 1] & 0xFF) << 8) | (data[at + 2] & 0xFF));
        }
        output.write(data, from, data.length - from);
    }
}
