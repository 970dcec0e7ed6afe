import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

// Tablero.
public final class Board
{
  // Matriz de celdas del tablero.
  private Cell[] cells;

  // Piezas en el centro, por tipo
  private int[] startPieces = new int[4];

  // Piezas en el centro, recuento, por tipo
  private int[] pieces = new int[4];

  // Piezas en la reserva, por tipo
  private int[] startReserve = new int[4];

  // Piezas en la reserva, recuento, por tipo
  private int[] reserve = new int[4];
  
  // Jugador 1.
  public SlidingTile firstPlayer;

  // Jugador 2.
  public SlidingTile secondPlayer;
  
  // Indica si el tablero está bloqueado.
  public boolean locked;

  // Lista de objetos presentes en el tablero (incluye a los jugadores).
  public Vector specials = new Vector();

  // Lista de reglas leídas del nivel.
  private byte[][] rules;

  // Número de reglas.
  public int ruleCount;

  // Cells activadas por los interruptores.
  private Cell[] switchTargets;

  // Lista de todos los nombres.
  private static String[] nameTable = new String[100];

  // Lista de nombres cargada en memoria.
  private static int loadedIndex = -1;

  // Lista de cells que tienen que actualizar su estado.
  private Vector pendingCells;

  public Board()
  {
    this.cells = new Cell[168]; // 12x14
    for (int row = 0; row < 14; row++)
    {
      for (int col = 0; col < 12; col++)
      {
        // Color en ajedrez
        this.cells[row * 12 + col] = new Cell(col, row, (row % 2 + col % 2) % 2, 0);
      }
    }

    // Puede haber un máximo de 8 reglas.
    this.rules = new byte[8][10];

    this.firstPlayer = new SlidingTile(this, false, true); // Jugador 1
    this.secondPlayer = new SlidingTile(this, true, false); // Jugador 2

    this.locked = false;
    this.pendingCells = new Vector();
  }

  /**
   * Free cells stop counting as free when a player or a board object stands on them.
   */
  public final boolean isFree(int x, int y)
  {
    boolean free;
    if (free = cellAt(x, y).isFree())
    {
      if (this.firstPlayer.posX == x && this.firstPlayer.posY == y)
      {
        free = false;
      }
      else if (this.secondPlayer.posX == x && this.secondPlayer.posY == y)
      {
        free = false;
      }
    }

    if (free)
    {
      Enumeration enumeration = specials.elements();
      while (free && enumeration.hasMoreElements())
      {
        MapUnit mapObject;
        if ((mapObject = (MapUnit) enumeration.nextElement()).posX == x && mapObject.posY == y)
        {
          free = false;
        }
      }
    }

    return free;
  }

  // Cargar nombre de nivel.
  public static String loadName(int levelIndex, int index)
  {
    // Only one level's name table is cached; a read failure stores -1, so the next call reads the
    // file again.
    if (levelIndex != loadedIndex)
    {
      try
      {
        String suffix = Localization.getLocaleSuffix();
        InputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(GameState.getLevelName(levelIndex)).append(".").append(suffix).append(".lnm").toString());
        DataInputStream dataInputStream;
        dataInputStream = new DataInputStream(stream);

        int idx = 0;
        // Names are read until end of file. A file with more than 100 entries would overflow the
        // table.
        for (boolean eof = false; !eof; idx++)
        {
          try
          {
            nameTable[idx] = dataInputStream.readUTF();
          }
          catch (EOFException _ex)
          {
            eof = true;
          }
        }

        dataInputStream.close();
      }
      catch (IOException _ex)
      {
        levelIndex = -1;
      }

      loadedIndex = levelIndex;
    }

    return nameTable[index];
  } 

  // Contar total de niveles.
  public static int countRecords(String fileName)
  {
    int records = 0;
    try
    {
      InputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(fileName).append(".lpk").toString());
      BitInputStream bitInputStream = new BitInputStream(stream);

      boolean eof = false;
      while (!eof)
      {
        try
        {
          // Each record starts with its total length, including the 2-byte length field, so the
          // remaining length is skipped.
          int offset = bitInputStream.readShort() - 2;
          records++;
          bitInputStream.skipBytes(offset);
        }
        catch (EOFException _ex)
        {
          eof = true;
        }
      }

      bitInputStream.close();
    }
    catch (IOException _ex)
    {
    }

    return records;
  }

  // Cargar nivel.
  public final void loadLevel(int levelIndex, int level)
  {
    this.specials.removeAllElements();

    try
    {
      InputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(GameState.getLevelName(levelIndex)).append(".lpk").toString());
      BitInputStream bitInputStream = new BitInputStream(stream);

      int offset = bitInputStream.readShort() - 2;
      for (int idx = 0; idx < level; idx++)
      {
        bitInputStream.skipBytes(offset);
        offset = bitInputStream.readShort() - 2;
      }

      // Leer mapa comprimido; el valor 63 indica una repetición.
      byte value = 0;
      int reps = 0;
      for (short row = 0; row < 14; row++)
      {
        for (short col = 0; col < 12; col++)
        {
          if (reps == 0)
          {
            byte valueAt;
            if ((valueAt = bitInputStream.readBits(6)) == 63)
            { 
              // A run marker repeats the previous value; a count n covers n cells, this one and n
              // - 1 more.
              reps = bitInputStream.readBits(4) - 1;
            }
            else
            {
              value = valueAt;
            }
          }
          else
          {
            --reps;
          }

          if (value == 0x1b)
          { 
            // El valor 27 crea un MapUnit y la celda queda vacía.
            this.specials.insertElementAt(new MapUnit(col, row, value, -1, this), 0);
            value = 0;
          }

          this.cells[row * 12 + col].setType(value);
        }
      }

      // Recuentos iniciales del centro.
      this.startPieces[0] = bitInputStream.readBits(3);
      this.startPieces[1] = bitInputStream.readBits(3);
      this.startPieces[2] = bitInputStream.readBits(3);
      this.startPieces[3] = bitInputStream.readBits(3);

      // Recuentos iniciales de la reserva.
      this.startReserve[0] = bitInputStream.readBits(3);
      this.startReserve[1] = bitInputStream.readBits(3);
      this.startReserve[2] = bitInputStream.readBits(3);
      this.startReserve[3] = bitInputStream.readBits(3);

      // Cargar Jugador 1.
      short sposX = bitInputStream.readBits(4);
      short sposY = bitInputStream.readBits(4);
      byte direction = bitInputStream.readBits(2);
      this.firstPlayer.setStart(sposX, sposY, direction);
      this.specials.addElement(this.firstPlayer);

      // Añadir reglas.
      this.ruleCount = bitInputStream.readBits(3);
      for (int idx = 0; idx < this.ruleCount; idx++)
      {
        this.rules[idx][0] = bitInputStream.readBits(4);
        this.rules[idx][1] = bitInputStream.readBits(4);
        this.rules[idx][2] = bitInputStream.readBits(8);
        this.rules[idx][3] = bitInputStream.readBits(8);
        this.rules[idx][4] = bitInputStream.readBits(8);

        this.rules[idx][5] = bitInputStream.readBits(4);
        this.rules[idx][6] = bitInputStream.readBits(4);

        this.rules[idx][7] = bitInputStream.readBits(5);
        this.rules[idx][8] = bitInputStream.readBits(5);

        // Field 6 is stored relative to field 8.
        this.rules[idx][6] -= rules[idx][8];
      }

      // Cargar interruptores y sus cells destino.
      this.switchTargets = null;
      byte triggers = bitInputStream.readBits(3); // Máximo 8 valores 0-7.
      this.switchTargets = new Cell[triggers];
      for (int idx = 0; idx < triggers; idx++)
      {
        byte tcol = bitInputStream.readBits(4);
        byte trow = bitInputStream.readBits(4);
        byte mcol = bitInputStream.readBits(4);
        byte mrow = bitInputStream.readBits(4);

        Cell triggerCell;
        (triggerCell = this.cells[trow * 12 + tcol]).type = 0x13;

        // Índice desde 1 para evitar el valor 0.
        triggerCell.value = (short) (idx + 1);

        Cell targetCell;
        (targetCell = this.cells[mrow * 12 + mcol]).type = 0x1a;
        this.switchTargets[idx] = targetCell;
      }

      // Cargar Jugador 2.
      if (bitInputStream.readBits(1) == 1)
      {
        short bposX = bitInputStream.readBits(4);
        short bposY = bitInputStream.readBits(4);
        byte bdirection = bitInputStream.readBits(2);
        this.secondPlayer.setStart(bposX, bposY, bdirection);
        this.specials.addElement(this.secondPlayer);
      }
      else
      {
        // A position of -1 marks the second player as absent.
        this.secondPlayer.setStart(-1, -1, -1);
      }

      bitInputStream.close();
    }
    catch (IOException _ex)
    {
    }

    // Counts are reset even if reading failed partway through.
    resetCounts();
  }

  // Obtener MapUnit en la posición.
  public final MapUnit findSpecial(int x, int y)
  {
    Enumeration elements = this.specials.elements();
    while (elements.hasMoreElements())
    {
      MapUnit unit;
      if ((unit = (MapUnit) elements.nextElement()).posX == x && unit.posY == y)
      {
        return unit;
      }
    }

    return null;
  }

  // Obtener reglas.
  public final byte getRule(int ruleIndex, int posRule)
  {
    return this.rules[ruleIndex][posRule];
  }

  // Reiniciar nivel.
  public final void reset()
  {
    // Only the 10x11 playable area is reset, matching the bounds of cellAt; the rest of the
    // 12-column grid is left as it is.
    for (short row = 0; row < 11; row++)
    {
      for (short col = 0; col < 10; col++)
      {
        this.cells[row * 12 + col].reset();
      }
    }

    Enumeration elements = this.specials.elements();
    while (elements.hasMoreElements())
    {
      ((MapUnit) elements.nextElement()).snapToOrigin();
    }

    this.firstPlayer.snapToOrigin();
    this.secondPlayer.snapToOrigin();
    this.locked = false;
    this.pendingCells.removeAllElements();
  }

  // Añadir Cell para actualizar su estado.
  public final void addPending(Cell cell)
  {
    this.pendingCells.addElement(cell);
  }

  // Obtener Cell que tienen que actualizar su estado.
  public final Enumeration pendingElements()
  {
    return this.pendingCells.elements();
  }

  // Obtener objetos del tablero.
  public final Enumeration specialElements()
  {
    return this.specials.elements();
  }

  // Restablecer los recuentos iniciales.
  private void resetCounts()
  {
    for (int idx = 0; idx < 4; idx++)
    {
      this.pieces[idx] = this.startPieces[idx];
      this.reserve[idx] = this.startReserve[idx];
    }
  }

  // Agregar pieza al recuento del centro o reserva.
  public final void addPiece(boolean fromReserve, int pieceType)
  {
    if (pieceType != -1)
    {
      if (fromReserve)
      {
        this.reserve[pieceType]++;
      }
      else
      {
        this.pieces[pieceType]++;
      }
    }
  }

  // Obtener recuento de la reserva o del centro según el tipo de pieza.
  public final int getCount(boolean fromReserve, byte pieceType)
  {
    if (fromReserve)
    {
      return this.reserve[pieceType];
    }
    else
    {
      return this.pieces[pieceType];
    }
  }

  // Obtener recuento total (centro y reserva).
  public final int totalCount()
  {
    int total = 0;

    int idx;
    for (idx = 0; idx < 4; idx++)
    {
      total += this.pieces[idx];
    }

    for (idx = 0; idx < 4; idx++)
    {
      total += this.reserve[idx];
    }

    return total;
  }

  // Tomar pieza.
  public final int takePiece(int index)
  {
    if (index == -1)
    {
      index = 0; // Inicio.
    }
    
    int start = index;
    do
    {
      int[] counts;
      
      // Reserva
      if (index >= 4)
      {
        counts = this.reserve;
      }
      // Centro
      else
      {
        counts = this.pieces;
      }

      if (counts[index % 4] > 0)
      {
        counts[index % 4]--;
        return index;
      }

      if (++index > 7)
      {
        index = 0;
      }
    }
    while (index != start);

    return -1;
  }

  // Obtener Cell.
  public final Cell cellAt(int x, int y)
  {
    // Outside the 10x11 playable area this returns null.
    return x >= 0 && x < 10 && y >= 0 && y < 11 ? cells[y * 12 + x] : null;
  }
  
  public final void triggerCell(int index)
  {
    this.switchTargets[Math.abs(index) - 1].release(this);
  }

  // Mover jugadores y actualizar las cells pendientes.
  public final boolean applyMove(int moveAmount, int mode)
  {
    // The step is capped at 300 so a long frame cannot move pieces too far at once.
    if (moveAmount > 300)
    {
      moveAmount = 300;
    }

    boolean ret = this.firstPlayer.tryMove(moveAmount, mode);
    this.secondPlayer.moveStep(moveAmount);

    int size = this.pendingCells.size();
    for (int idx = 0; idx < size; idx++)
    {
      Cell cell;
      boolean advanced;
      if (!(advanced = (cell = (Cell) this.pendingCells.elementAt(idx)).update(moveAmount)) && !cell.collectExpired())
      {
        this.pendingCells.removeElementAt(idx);
        --size;
        // Stepping back after a removal keeps the loop from skipping the element that shifted into
        // this slot.
        idx--;
      }
    }

    return ret;
  }
}
