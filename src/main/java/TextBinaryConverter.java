/*
 * Converts table files between a binary form written with DataOutputStream and a text form of
 * comma-separated lines, in both directions. The table layout is chosen from the lowercase prefix
 * of the derived output file name (agents, stations, ships or _ships, name, system, item), so
 * readRecords and writeBinaryRecord must mirror each other field for field. binaryToText has
 * readRecords decode the whole file into an array of lines and writes them through writeTextLine.
 * textToBinary splits the text into lines itself and hands each line to writeBinaryRecord. Both
 * report through Main.Complete or Main.Error and close what they opened on failure.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 *  <b>Конвертер бинарных таблиц в текст (и обратно)</b>
 *  Текстовые файлы xxxxx.txt и бинарные xxxxx.bin создаются в указанной папке.
 *  Формат таблицы определяется по началу имени файла.
 */
public final class TextBinaryConverter
{
    /**
     * Returns one text line per record, with every field followed by a comma, in a fixed-size
     * array whose unused tail stays null; binaryToText treats the first null as the end of the
     * table. A name matching no prefix returns null.
     */
    private static String[] readRecords(DataInputStream in, String name) throws IOException
    {
            // name is the derived output name such as "agents.txt", so the prefix test sees the
            // base name of the binary file.
            if (name.toLowerCase().startsWith("agents")) // Данные об агентах
            {
                String[] lines = new String[200]; // Массив строк для хранения данных
                int i = 0;
                int size;
                try {
                    // Reads up to 200 agent records, each a UTF string, ten ints and a byte. An
                    // EOFException ends the table early and is swallowed, leaving the remaining
                    // slots null.
                    for (size = 0; size < 200; size++)
                    {
                        // The "\n" inside the string is turned into '\r' by writeTextLine, which
                        // then appends its own line feed, so these lines end in CR LF.
                        lines[i++] = in.readUTF()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()
                        +","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readByte() +",\n";
                    }
                } catch (EOFException eof)
                {
                }
                    return lines;
            }
            else if (name.toLowerCase().startsWith("stations")) // Данные о станциях
            {
                String[] lines = new String[100]; // Массив строк для хранения данных
                int size = 0;
                int i = 0;
                        // Reads exactly 100 station records with no EOFException handler here. A
                        // shorter file throws out to binaryToText, which catches the exception
                        // with records still null and reports that the file cannot be opened.
                        for (size = 0; size < 100; size++)
                        {
                    lines[i++] = in.readUTF()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+",\n";
                        }
            return lines;
            }
            else if (name.toLowerCase().startsWith("ships")||name.toLowerCase().startsWith("_ships")) // Данные о кораблях
            {
                int size = 0;
                String[] lines = new String[100]; // Массив строк для хранения данных
                int i = 0;
                try {
                    // Reads up to 50 records of nine ints each into a 100-slot array; unused slots
                    // stay null.
                    for (size = 0; size < 50; size++) //  Количество записей таблицы
                    {

                        lines[i++] = in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","
                        +in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+",\n";
                    }
                } catch (EOFException eof)
                {
                }
                return lines;
            }
            else if (name.toLowerCase().startsWith("name")) // Список имён: количество, затем строки
            {
                String[] lines = new String[100]; // Массив строк для хранения данных
                int k = in.readInt();
                lines[0] = k+",";
                    int i = 1;
                    for (int t = 0; t < k; t++)
                    {
                        lines[i++] = in.readUTF()+",";
                    }
                return lines;
            }
            else if (name.toLowerCase().startsWith("system")) // Данные о системах
            {
                int[] values; String thirdList; String fourthList;
                String[] lines = new String[100]; // Массив строк для хранения данных
                int i = 0;
                // Reads exactly 22 system records, each a name and eight ints followed by four
                // count-prefixed int lists.
                for (int b = 0; b < 22; b++)
                {
                thirdList = "0,"; fourthList = "0,";
                    String sysName = in.readUTF();
                    int sx = in.readInt();
                    int sy = in.readInt();
                    int recx = in.readInt();
                    int recy = in.readInt();
                    int maxx = in.readInt();
                    int maxy = in.readInt();
                    int miss = in.readInt();
                    int minex = in.readInt();

                    // The x and y lists always store their count in the text, even when it is
                    // zero.
                    values = new int[in.readInt()];
                    String xList = values.length+",";
                    for (int k = 0; k < values.length;k++)
                    {
                        values[k] = in.readInt();
                        xList  = xList+values[k]+",";
                    }

                    values = new int[in.readInt()];
                    String yList = values.length+",";
                    for (int k = 0; k < values.length;k++)
                    {
                        values[k] = in.readInt();
                        yList  = yList+values[k]+",";
                    }
                    int c;
                    // The third and fourth lists read values only when the count is positive.
                    // Otherwise the text gets the default "0," and no values are consumed.
                    if ((c = in.readInt())>0)
                    {
                        values = new int[c];
                        thirdList = values.length+",";
                        for (int i1 = 0; i1 < values.length; i1++)
                        {
                            values[i1] = in.readInt();
                            thirdList  = thirdList+values[i1]+",";
                        }
                    }
                    if ((c = in.readInt())>0)
                    {
                        values = new int[c];
                        fourthList = values.length+",";
                        for (int i1 = 0; i1 < values.length; i1++)
                        {
                            values[i1] = in.readInt();
                            fourthList  = fourthList+values[i1]+",";
                        }
                    }
                    // Line layout: the name, eight ints, then xCount and its values, yCount and
                    // its values, and the same for the third and fourth lists. writeBinaryRecord
                    // locates each list by these counts.
                    lines[i++] = sysName+","+sx+","+sy+","+recx+","+recy+","+maxx+","+maxy+","+miss+","+minex+","+xList+yList+thirdList+fourthList+"\n";
                }
                return lines;
            }
            else if (name.toLowerCase().startsWith("item")) // Данные о предметах
            {
                int c; String first;
                String[] lines = new String[176]; // Массив строк для хранения данных
                int i = 0;
                    // Reads exactly 176 item records, each three count-prefixed int lists; a
                    // non-positive count is written as "0," with no values read.
                    for (int k = 0; k < 176; k++)
                    {
                        if ((c = in.readInt())>0)
                        {
                            first = c+",";
                            for (int t = 0; t < c; t++)
                            {
                                int x = in.readInt();
                                first  = first+x+",";
                            }
                        }
                        else first = "0,";
                        String second;
                        if ((c = in.readInt())>0)
                        {
                            second =c+",";
                            for (int t = 0; t < c; t++)
                            {
                                int x = in.readInt();
                                second =second+x+",";
                            }
                        }
                        else second = "0,";
                        String third;
                        if ((c = in.readInt())>0)
                        {
                            third =c+",";
                            for (int t = 0; t < c; t++)
                            {
                                int x = in.readInt();
                                third  = third+x+",";
                            }
                        }
                        else third = "0,";
                        lines[i++] = first+second+third+"\n";
                }

                return lines;
            }
    return null;
    }
    /**
     * Функция конвертирует бинарный файл в текстовый.
     *
     * @param inputFileName - полный путь к файлу
     * @param outFile - путь для текстового файла
     */
    public static void binaryToText(String inputFileName, String outputFolder)
    {
            FileConnection binaryInput = null, textOutput = null;
            DataInputStream in = null;
            DataOutputStream out = null;
            String fileName = inputFileName;
            int i; String[] records = null;
            // Strips the directory and the last extension, then appends ".txt", so
            // "dir/agents.bin" becomes "agents.txt"; a name without a dot just gains the suffix.
            if ((i  = inputFileName.lastIndexOf('/')) >= 0)
                fileName = fileName.substring(i + 1);
            int dot;
            if ((dot = fileName.lastIndexOf('.')) >= 0)
                fileName = fileName.substring(0, dot);
            fileName = fileName+".txt";

            try
            {
                binaryInput = (FileConnection)Connector.open(inputFileName, Connector.READ);
                in = binaryInput.openDataInputStream();
                // An EOFException from a table with a fixed record count leaves records null,
                // which the check below reports as an unreadable file.
                try {
                    records = readRecords(in, fileName);
                }
                catch (EOFException en)
                {

                }
                    if (records == null)
                    {
                        Main.Error("Невозможно открыть файл");
                        in.close();
                        binaryInput.close();
                        return;
                    }
                    // The output is opened only after decoding succeeds, so a failed read leaves
                    // an existing text file untouched; an existing file is deleted and recreated
                    // rather than overwritten in place.
                    textOutput = (FileConnection)Connector.open(outputFolder+fileName);
                    if (textOutput.exists())
                    {
                        textOutput.delete();
                    }
                    textOutput.create();
                    out = textOutput.openDataOutputStream();
                    // writeTextLine throws NullPointerException on the first null entry, which is
                    // caught here to stop at the end of the filled part of the array.
                    try {
                        for (i = 0; i < records.length; i++)
                        {
                            writeTextLine(records[i], out);
                        }
                    }
                    catch (NullPointerException endOfTable) {}
                out.close();
                textOutput.close();
                in.close();
                binaryInput.close();
                Main.Complete();
            }
            catch (Exception ex)
            {
                // Closes whatever was opened, ignoring close errors, then reports the exception
                // text.
                try
                {
                    if (out != null) out.close();
                    if (textOutput != null) textOutput.close();
                    if (in != null) in.close();
                    if (binaryInput != null) binaryInput.close();
                }
                catch (IOException ioe) {}
                Main.Error(ex.toString());
            }
        }

    /**
     * Функция конвертирует текстовый файл в бинарный.
     *
     * @param inputFileName - путь к текстовому файлу
     * @param outputFolder - путь к бинарному файлу
     */
    public static void textToBinary(String inputFileName, String outputFolder)
    {
        FileConnection textInput = null, binaryOutput = null;
        DataInputStream in = null;
        DataOutputStream out = null;

        String line;
        String fileName = inputFileName;
        int i;
        if ((i  = inputFileName.lastIndexOf('/')) >= 0) // ищем последний слеш в пути
            fileName = fileName.substring(i + 1);
        int dot;
        if ((dot = fileName.lastIndexOf('.')) >= 0) // ищем в конце имени файла точку
            fileName = fileName.substring(0, dot);
        // Same name derivation as binaryToText, with ".bin" appended; this name's prefix selects
        // the layout in writeBinaryRecord.
        fileName = fileName+".bin";
        int bytesRead = 0;
        try {
            textInput = (FileConnection) Connector.open(inputFileName, Connector.READ);
            binaryOutput = (FileConnection) Connector.open(outputFolder+fileName);
            // Unlike binaryToText, the output file is replaced before any input has been read.
            if (binaryOutput.exists())
                binaryOutput.delete();

                binaryOutput.create();
            // i now holds the input size in bytes. The outer loop stops once bytesRead reaches it,
            // so a final '\n' does not produce an extra empty record.
            i = (int) textInput.fileSize();
            in = textInput.openDataInputStream();
            out = binaryOutput.openDataOutputStream();

            while (bytesRead < i)
            {
                ByteArrayOutputStream lineBytes = new ByteArrayOutputStream(); // Буфер для чтения
              int code;
              // Collects single bytes up to, but not including, '\n' or end of stream, counting
              // every byte including the '\n'. It then decodes them as UTF-8 so multi-byte
              // characters stay whole; a '\r' before the line feed stays in the line.
              while ((code = in.read()) != -1)
              {
                bytesRead++;
                if(code == '\n')
                {
                break;
                }
                lineBytes.write(code);
              }
              line = new String(lineBytes.toByteArray(), "UTF-8");
              writeBinaryRecord(out, line, fileName);
            }
            out.close();
            binaryOutput.close();
            in.close();
            textInput.close();
            Main.Complete();
        } catch (Exception ex)
        {
           try
           {
               if (out != null) out.close();
               if (binaryOutput != null) binaryOutput.close();
               if (in != null) in.close();
               if (textInput != null) textInput.close();
           }
           catch (IOException ioe) {}
           Main.Error(ex.toString());
        }
        }
    /**
     * Encodes the line as UTF-8, replaces every '\n' byte with '\r' and appends one line feed, so
     * "a,1,\n" is written as "a,1," followed by CR and LF. A null line throws NullPointerException
     * at getBytes, which binaryToText uses as its end marker.
     */
    private static void writeTextLine(String line, DataOutputStream out) throws IOException
    {
        byte[] text = line.getBytes("UTF-8");
        byte[] temp = new byte[text.length + 1];
        for (int j = 0; j < temp.length - 1; j++)
        {
            temp[j] = text[j];
            if (text[j] == '\n') temp[j] = '\r';
        }
        temp[text.length] = (byte)0x0A;
        //write to file
        out.write(temp, 0, temp.length);
    }
    private static void writeBinaryRecord(DataOutputStream out, String line, String name) throws IOException
    {

    char chr;
        String field = "";
        String[] fields = new String[200];
        int k = 0;
        // Splits on commas. Empty pieces between consecutive commas are skipped, and text after
        // the last comma is never stored, so the trailing '\r' of a CR LF line is dropped. For
        // example, "Alpha,3,,7,\r" gives the fields Alpha, 3 and 7.
        for(int i = 0; i < line.length(); i++)
        {
            chr = line.charAt(i);
            if(chr == ',')
            {
                if(field.length() > 0)
                {
                    fields[k] = field; // Заполняем массив строк
                    k++;
                    field = "";
                }
            }
            else
            {
                field = field + chr;
            }
        }
        // Each branch writes the fields in the order readRecords produced them. Integer.parseInt
        // throws NumberFormatException on non-numeric text, and textToBinary reports it.
        if (name.toLowerCase().startsWith("agents")) // Данные об агентах
        {
            out.writeUTF(fields[0]);
             out.writeInt(Integer.parseInt(fields[1]));
             out.writeInt(Integer.parseInt(fields[2]));
             out.writeInt(Integer.parseInt(fields[3]));
             out.writeInt(Integer.parseInt(fields[4]));
             out.writeInt(Integer.parseInt(fields[5]));
             out.writeInt(Integer.parseInt(fields[6]));
             out.writeInt(Integer.parseInt(fields[7]));
             out.writeInt(Integer.parseInt(fields[8]));
             out.writeInt(Integer.parseInt(fields[9]));
             out.writeInt(Integer.parseInt(fields[10]));
             // writeByte keeps only the low eight bits of the parsed value.
             out.writeByte(Integer.parseInt(fields[11]));
            }
        if (name.toLowerCase().startsWith("stations")) // Данные о станциях
        {
            out.writeUTF(fields[0]);
            out.writeInt(Integer.parseInt(fields[1]));
            out.writeInt(Integer.parseInt(fields[2]));
            out.writeInt(Integer.parseInt(fields[3]));
            out.writeInt(Integer.parseInt(fields[4]));
        }
        if (name.toLowerCase().startsWith("name")) // Список имён
        {
            // Each name-table line holds one field. The count line parses as an int and is written
            // with writeInt; a name fails parseInt and is written with writeUTF.
            try {
                  out.writeInt(Integer.parseInt(fields[0]));
            }
            catch (java.lang.NumberFormatException nfe)
            { out.writeUTF(fields[0]); }
        }
        if (name.toLowerCase().startsWith("ships")||name.toLowerCase().startsWith("_ships")) // Данные о кораблях
        {
             out.writeInt(Integer.parseInt(fields[0]));
             out.writeInt(Integer.parseInt(fields[1]));
             out.writeInt(Integer.parseInt(fields[2]));
             out.writeInt(Integer.parseInt(fields[3]));
             out.writeInt(Integer.parseInt(fields[4]));
             out.writeInt(Integer.parseInt(fields[5]));
             out.writeInt(Integer.parseInt(fields[6]));
             out.writeInt(Integer.parseInt(fields[7]));
             out.writeInt(Integer.parseInt(fields[8]));
            }
        if (name.toLowerCase().startsWith("system")) // Данные о системах
        {
            out.writeUTF(fields[0]);
            out.writeInt(Integer.parseInt(fields[1]));
            out.writeInt(Integer.parseInt(fields[2]));
            out.writeInt(Integer.parseInt(fields[3]));
            out.writeInt(Integer.parseInt(fields[4]));
            out.writeInt(Integer.parseInt(fields[5]));
            out.writeInt(Integer.parseInt(fields[6]));
            out.writeInt(Integer.parseInt(fields[7]));
            out.writeInt(Integer.parseInt(fields[8]));
            // List positions shift with the counts. With xCount 2, yCount 1, thirdCount 0 and
            // fourthCount 3, the x values are fields 10 and 11, yCount is field 12 and its value
            // field 13. thirdCount is field 14, fourthCount field 15, and its values are fields 16
            // to 18.
            int xCount = Integer.parseInt(fields[9]);
            out.writeInt(xCount);
            for (int i = 0; i< xCount; i++)
            {
                out.writeInt(Integer.parseInt(fields[i+10]));
            }
            int yCount = Integer.parseInt(fields[xCount+10]);
            out.writeInt(yCount);
            for (int i = 0; i< yCount; i++)
            {
                out.writeInt(Integer.parseInt(fields[xCount+11+i]));
            }
            int thirdCount = Integer.parseInt(fields[xCount+11+yCount]);
            out.writeInt(thirdCount);
            if (thirdCount>0)
            {
            for (int i = 0; i< thirdCount; i++)
            {
                out.writeInt(Integer.parseInt(fields[xCount+12+yCount+i]));
            }
            }
            int fourthCount = Integer.parseInt(fields[xCount+12+yCount+thirdCount]);
            out.writeInt(fourthCount);
            if (fourthCount>0)
            {
            for (int i = 0; i< fourthCount; i++)
            {
                out.writeInt(Integer.parseInt(fields[xCount+13+yCount+thirdCount+i]));
            }
            }
            }

        if (name.toLowerCase().startsWith("item"))
        {

            // Item lists are indexed the same way. With firstCount 2 and secondCount 1, the values
            // sit at fields 1 and 2, secondCount at 3, its value at 4 and thirdCount at 5.
            int firstCount = Integer.parseInt(fields[0]);
            out.writeInt(firstCount);
            if (firstCount>0)
            for (int t = 0; t < firstCount; t++)
            {
              out.writeInt(Integer.parseInt(fields[t+1]));
            }
            int secondCount = Integer.parseInt(fields[firstCount+1]);
            out.writeInt(secondCount);
            if (secondCount>0)
            for (int t = 0; t < secondCount; t++)
            {
              out.writeInt(Integer.parseInt(fields[firstCount+2+t]));
            }

            int thirdCount = Integer.parseInt(fields[firstCount+2+secondCount]);
            out.writeInt(thirdCount);
            if (thirdCount>0)
            for (int t = 0; t < thirdCount; t++)
            {
              out.writeInt(Integer.parseInt(fields[firstCount+3+secondCount+t]));
            }
        }
    }
}
