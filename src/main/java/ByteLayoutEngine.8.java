/*
 * Static helpers that read and write numbered slots and short fields on Node objects, build and
 * copy zero-terminated byte strings, and drive screens, tasks and sounds. Most screen access goes
 * through getRootScreen, which reads slot 3 of the static currentNode, so that field must be set
 * before any page getter, finishScreen, startSequence or isInList runs. Byte strings end in a zero
 * byte: makeChunk writes one, and copyBytes and appendBytes stop after or carry it. makeChunkFor
 * and makeNumber call each other to add a prefix and a sign. Sounds are found by index in the
 * static pending vector and checked by isSoundLoaded before stopSound touches them.
 */
import com.nokia.mid.sound.Sound;
import java.io.InputStream;
import java.util.Vector;

public final class ByteLayoutEngine
{
  
  /**
   * Holds Sound objects by index; stopSound and isSoundLoaded read it, and an index may hold null.
   */
  public static Vector pending;
  public static ResourceCache cache;
  public static Node current;
  
  public static Surface clipRegions;
  public static byte[] buffer;
  public static Object lock;
  
  /**
   * Root of getRootScreen: its slot 3 holds the Screen that every page getter reads.
   */
  public static Node currentNode;
  public static int[] levels;
  public static int[] counts;
  public static boolean enabled = true;
  
  public static hrcc canvas;
  public static hrcc app;
  public static Screen context;
  public static boolean paused;
  
  /**
   * Đọc chuỗi từ các byte của source, mỗi byte là một ký tự.
   */
  private static String readString(ByteString source, int start, int length)
  {
    // Each byte is widened to 0..255 and used directly as the char code, so no charset decoding
    // takes place; source must hold at least start + length bytes.
    char[] result = new char[length];
    int _index = start;
    for (int i = 0; i < length; i++)
    {
      int element = source.data[_index++] & 0xFF;
      result[i] = (char)element;
    }
    return new String(result);
  }
  
  public static int clampIndex(int index, short[] flags)
  {
    // flags[0] is the item count and a nonzero flags[5] turns on wrap-around. With limit 5: index
    // -1 gives 4 when wrapping and 0 otherwise; index 5 gives 0 when wrapping and 4 otherwise.
    // Indices already in range are returned unchanged.
    int limit = flags[0];
    if (index < 0)
      index = ((flags[5] != 0) ? limit - 1 : 0);
    else if (index >= limit)
      index = ((flags[5] != 0) ? 0 : limit - 1);
    return index;
  }
  
  public static void shiftPage(int delta, Node view)
  {
    // The page number in slot 7 is read, shifted by delta and cast back to short before
    // setCurrentPage stores it, so a result past the short range wraps.
    short page = (short)readNumber((Node)view.slots[7]);
    
    page = (short)(page + delta);
    
    setCurrentPage(page, view);
  }
  
  public static boolean hasNoRemaining(Entity stream)
  {
    // True when the two amounts together are zero or negative; one amount may be negative as long
    // as the sum stays positive.
    if (stream.firstAmount() + stream.secondAmount() <= 0)
    {
      return true;
    }
    return false;
  }
  
  public static void finishScreen(Screen screen)
  {
    // The screen is torn down and released first. The root screen's background then gets a single
    // VIEW_RELEASE event, guarded by the released flag, so a second call sends nothing more.
    screen.teardown();
    
    releaseNode(screen);
    
    Screen animation = getRootScreen();
    if (!animation.released)
    {
      Node background = animation.background;
      if (background != null)
      {
        int VIEW_RELEASE = -115;
        sendEvent(background, VIEW_RELEASE, -1, background);
      }
      animation.released = true;
    }
    refreshDisplay(app);
  }
  
  public static void releaseAll(Node dataSource)
  {
    // The count is read again on every pass from field 0, and children come from the array in slot
    // 1.
    for (int i = 0; i < readIntAt(0, dataSource); i++)
    {
      releaseChildAt(false, ((Node[])dataSource.slots[1])[i]);
    }
  }
  
  
  private static int readLength(ByteString source, Node context)
  {
    return readBytes(source, 0, lengthOf(source.data), true, context);
  }
  
  /**
   * Xử lý ký tự đơn trong chuỗi.
   */
  private static byte filterChar(byte original, boolean allowed, Node view)
  {
    // The byte is masked to 0..255 so that values above 127 compare correctly. The listed values
    // become zero, two others become a space, and 173 becomes a hyphen only when allowed is true,
    // otherwise zero.
    int value = original & 0xFF;
    
    // Kiểm tra ký tự đặc biệt và chuyển đổi nếu cần
    if (value == 10 || value == 13 || value == 31 || value == 29 || value == 255)
    {
      original = 0;
    }
    else if (value == 160 || value == 30)
    {
      original = 32;
    }
    else if (value == 173)
    {
      original = (byte)(allowed ? '-' : 0);
    }
    
    return original;
  }
  
  public static int readFlag(Node input)
  {
    // Follows slot 1 to a parameter node and returns byte 1 of the array in that node's slot 1,
    // sign-extended to int.
    Node param = (Node)input.slots[1];
    byte[] data = (byte[])param.slots[1];
    return data[1];
  }
  
  /**
   * Khởi tạo con trỏ mới cho một đối tượng.
   */
  public static void initCursor(int bloque, int offset, Entity table, TaskHost registro)
  {
      // Links the cursor to its owner and resets lineIndex to -1 before fields 0, 3 and 1 are set
      // and the cursor is attached to table through slot 5.
      registro.owner = table;
      
      // Thiết lập chỉ số dòng
      registro.lineIndex = -1;
      setAttribute(0, bloque, registro);
      setAttribute(3, 4, registro);
      setAttribute(1, offset, registro);
      linkChild(registro, table);
  }
  
  public static void flushPending(Panel state)
  {
    // -1 marks that nothing is pending; otherwise the index goes to field 1 of the first child,
    // which is then refreshed.
    if (state.pendingIndex != -1)
    {
      setAttribute(1, state.pendingIndex, state.children[0]);
      state.children[0].refresh();
    }
  }
  
  /**
   * Ghi số nguyên dạng ASCII vào buffer, kết thúc ở vị trí 15; trả về chỉ số bắt đầu.
   */
  public static int formatInt(byte[] buffer, int value)
  {
    // Biến này được dùng trong hàm để xử lý giá trị âm
    boolean isNegative = false;
    if (value < 0)
    {
      isNegative = true;
      value = -value;
    }
    // Digits are written backwards, ending at position 15 with a zero byte, so buffer needs at
    // least 16 bytes. For -42: zero at 15, '2' at 14, '4' at 13, '-' at 12, and 12 is returned.
    // The value 0 still writes one digit because the loop runs at least once.
    int index = 15;
    buffer[index] = (byte)0;
    
    // Ghi các chữ số từ phải sang trái
    do
    {
      buffer[--index] = (byte)('0' + value % 10);
      value /= 10;
    } while (value != 0);
    
    if (isNegative)
      buffer[--index] = (byte)'-';
    return index;
  }
  
  private static void setFlag2(boolean state, Node param)
  {
    int STATE_SHIFT = 5;
    int value = state ? 1 : 0;
    // Field 5 holds the flag as 0 or 1. The state refresh and repaint happen only when the stored
    // value changes.
    if (readShortAt(STATE_SHIFT, param) != value)
    {
      setShort(STATE_SHIFT, (short)value, param);
      refreshState(param);
      repaint(param);
    }
  }
  
  private static void notifyListeners(Surface sheet, Node delegate)
  {
    // Walks a linked list that starts at slot 4 and follows slot 1 of each node, painting only the
    // visible ones onto sheet.
    Node header = (Node)delegate.slots[4];
    while (header != null)
    {
      if (isVisible(header))
      {
        header.paint(sheet);
      }
      header = (Node)header.slots[1];
    }
  }
  
  public static void updateBoth(boolean value, Node state)
  {
    // Both calls act on the node in slot 0, not on state itself.
    setEnabledState(value, (Node)state.slots[0]);
    setVisible(value, (Node)state.slots[0]);
  }
  
  public static void refreshShort(int index, Node source)
  {
    // Reads short 3 of the entry at index and caches it in the short array in slot 1 at the same
    // position.
    short result = extractShort(getEntry(index, source), 3);
    ((short[])source.slots[1])[index] = result;
  }
  
  public static int writeBytes(DataSource state, int count, byte[] source, int offset)
  {
    // Returns the offset just past the bytes read, so calls can be chained to fill source in
    // sequence.
    readInto(source, offset, count, state.input);
    return offset + count;
  }
  
  public static boolean matchesBoth(byte[] p1, byte[] p2, int limit, Node sample)
  {
    // Because of short-circuiting, checkRange runs only when checkPattern has passed.
    if (checkPattern(p1, limit, sample) && checkRange(p2, limit, sample))
      return true;
    return false;
  }
  
  public static boolean addToDigit(int index, byte[] data, int delta, Node holder)
  {
    int indexOfTarget = -1;
    
    // Scans all 13 entries without stopping early, so when several match, the last one is changed.
    // Example: delta 2, index 7 and data[4] = 5 give data[4] = 7 and true.
    for (int i = 0; i < 13; i++)
    {
      if (data[i] + delta == index)
      {
        indexOfTarget = i;
      }
    }
    
    if (indexOfTarget != -1)
    {
      data[indexOfTarget] += delta;
      return true;
    }
    return false;
  }
  
  public static boolean isActiveState(Node input)
  {
    // Field 2 equal to 2 or 3 counts as active; every other value does not.
    if (readIntAt(2, input) == 2 || readIntAt(2, input) == 3)
      return true;
    
    return false;
  }
  
  public static void removeFromList(Node item, NodeList list)
  {
    int index = list.items.indexOf(item);
    if (index >= 0)
    {
      // The slot is set to null instead of being removed, so the other items keep their positions;
      // dirty marks the list for later handling.
      list.items.setElementAt(null, index);
      list.dirty = true;
    }
  }
  
  /**
   * Tạo chuỗi byte con từ một chuỗi byte.
   */
  public static ByteString sliceBuffer(int start, int count, ByteString slice)
  {
    // Example with total 10: start 4 and count -1 or 20 give limit 6; count 3 gives 3; start 10 or
    // more gives an empty ByteString.
    int total = lengthOf(slice.data);
    if (start >= total)
    {
      return new ByteString();
    }
    
    int base = total - start;
    int limit = count;
    if (count < 0 || count > base)
    {
      limit = base;
    }
    return new ByteString(slice, start, limit);
  }
  
  public static void clearGrid(Grid grid)
  {
    // Clears all nine cells of a 3 by 3 grid stored row by row.
    for (int row = 0; row < 3; row++)
    {
      for (int col = 0; col < 3; col++)
      {
        grid.cells[row * 3 + col] = null;
      }
    }
  }
  
  public static void storeValue(int value, Node node)
  {
    int baseIdx = 0;
    int[] store = (int[])node.slots[2];
    // The counter is raised before the write, so a counter of 3 becomes 4 and the value lands in
    // store[4]; the store array must have room for the new index.
    int readIndex = getCounter(baseIdx, node);
    readIndex++;
    
    setCounter(baseIdx, readIndex, node);
    
    store[readIndex] = value;
  }
  
  public static void setEnabled(int value, Node card)
  {
    boolean enabled = false;
    // Any nonzero value enables; the raw value is also passed on, cast to short, as the level of
    // the node in slot 0.
    if (value != 0)
      enabled = true;
    updateBoth(enabled, card);
    setLevel((short)value, (Node)card.slots[0]);
  }
  
  public static boolean containsInChain(Node link, Node marker)
  {
    // Follows slot 2 from node to node and compares by identity; a null start gives false.
    while (link != null)
    {
      if (link == marker)
      {
        return true;
      }
      link = (Node)link.slots[2];
    }
    return false;
  }
  
  public static void setRange(short start, short end, Node range)
  {
    // Repainting before and after the change redraws both the old and the new area. This version
    // writes fields 4 and 1; setRangeAlt writes fields 2 and 3 in the same order of steps.
    repaint(range);
    setShort(4, start, range);
    setShort(1, end, range);
    recomputeLayout(range);
    repaint(range);
  }
  
  private static void setRangeAlt(short widthOld, short heightOld, Node p)
  {
    repaint(p);
    setShort(2, widthOld, p);
    setShort(3, heightOld, p);
    recomputeLayout(p);
    repaint(p);
  }
  
  public static void adjustOffset(Mover anchor)
  {
    // The overshoot is subtracted from the holder and from value alike. Example: overshoot 3 and
    // value 10 shift the holder by -3 and leave value at 7.
    int delta = -anchor.overshoot();
    shiftHolder(delta, anchor.holder);
    anchor.value = delta + anchor.value;
  }
  
  private static int getBase(int upperCase, Hud sketch)
  {
    int idx = upperCase;
    
    // Picks a constant for indices 0 to 3; every other index falls to the last constant. 10 is
    // then added.
    int base = (idx == 0) ? 147 : ((idx == 1) ? -9 : ((idx == 2) ? 'e' : ((idx == 3) ? 'e' : ('n'))));
    return 10 + base;
  }
  
  public static void initArray(int offset, int[] source, int size, int qti, Track state)
  {
    // slot records where storeRef will later place this track. The first size entries of source
    // are copied, so source needs at least size elements.
    state.slot = offset;
    state.values = new int[size];
    state.length = size;
    state.delay = qti;
    
    for (int i = 0; i < size; i++)
    {
      state.values[i] = source[i];
    }
  }
  
  public static void startSequence(int from, Node inner, Node to, Sequence state)
  {
    // inner becomes the sequence's parent through slot 5, and the sequence is added to the root
    // screen's sequencer, so currentNode must be set.
    state.target = to;
    state.kind = from;
    state.progress = 0;
    
    linkChild(inner, state);
    getRootScreen().sequencer.add(state);
  }
  
  /**
   * Sao chép tối đa count byte, dừng sau byte 0 kết thúc.
   */
  private static void copyBytes(byte[] target, byte[] source, int tOffset, int sOffset, int count)
  {
    // The zero byte that ends the source is still copied before the loop stops, so the target
    // stays terminated.
    for (int i = 0; i < count; i++)
    {
      target[tOffset + i] = source[sOffset + i];
      if (!(source[sOffset + i] != 0))
        break;
    }
  }
  
  /**
   * Ghi chuỗi Unicode vào buffer, 2 byte mỗi ký tự (byte cao trước).
   */
  public static int writeString(String text, byte[] buffer, int offset)
  {
    // Each char takes two bytes, high byte first: 'A' writes 0x00 then 0x41. The returned offset
    // lies 2 × length past the start.
    int totalLength = text.length();
    for (int i = 0; i < totalLength; i++)
    {
      char ch = text.charAt(i);
      buffer[offset++] = (byte)(ch >>> 8);
      buffer[offset++] = (byte)(ch & 0xFF);
    }
    return offset;
  }
  
  private static byte setBit(int position, byte target)
  {
    // Only positions 0 to 7 survive the cast back to byte.
    return (byte)(target | (1 << position));
  }
  
  public static Node getSelectedPage()
  {
    Screen animation = getRootScreen();
    // Each page getter returns a fixed slot of the root screen's pages node; this one uses slot
    // 10.
    return (Node)animation.pages.slots[10];
  }
  
  public static Node getFocusPage()
  {
    return (Node)getRootScreen().pages.slots[8];
  }
  
  public static Node getStatePage()
  {
    return (Node)getRootScreen().pages.slots[7];
  }
  
  public static Node getHeaderPage()
  {
    return (Node)getRootScreen().pages.slots[2];
  }
  
  public static Node getFooterPage()
  {
    return (Node)getRootScreen().pages.slots[6];
  }
  
  public static Node getListPage()
  {
    return (Node)getRootScreen().pages.slots[4];
  }
  
  public static Node getMenuPage()
  {
    return (Node)getRootScreen().pages.slots[3];
  }
  
  private static void closeStream(Node container)
  {
    try
    {
      // slot 3 is set to null even when close throws, so the stream is dropped either way.
      InputStream streamIn = (InputStream)container.slots[3];
      streamIn.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    container.slots[3] = null;
  }
  
  /**
   * Dừng âm thanh đang phát trong bộ phát.
   */
  public static void stopSound(int soundId, Node context)
  {
    // Nothing happens while field 0 of context is zero or the index is out of range or empty.
    if (readShortAt(0, context) == 0)
      return;
    
    // Xác nhận chỉ mục hợp lệ
    if (!isSoundLoaded(soundId))
      return;
    
    Sound sound = (Sound)pending.elementAt(soundId);
    if (sound != null)
    {
      sound.stop();
    }
  }
  
  /**
   * Nối các byte của twin vào cuối partial.
   */
  public static ByteString appendBytes(byte[] twin, ByteString partial)
  {
    // Nếu buffer target đã chứa buffer này thì giữ nguyên
    if (partial.data == twin)
    {
      return partial;
    }
    // Capacity is raised to the combined length first. Then paddingA + 1 bytes are copied so that
    // twin's terminating byte comes along; copyBytes stops after the first zero byte.
    int baseP = lengthOf(partial.data);
    int paddingA = lengthOf(twin);
    int auxiliary = baseP + paddingA;
    ensureCapacity(auxiliary, partial);
    copyBytes(partial.data, twin, baseP, 0, paddingA + 1);
    return partial;
  }
  
  public static void updateAll(Hud dashboard)
  {
    // All three panels, from index 2 down to 0, are hidden and get the same first layout row.
    short[] values = dashboard.layouts[0];
    
    int MAX_FIELDS_ASC = 2;
    for (int i = MAX_FIELDS_ASC; i >= 0; i--)
    {
      setVisible(false, dashboard.panels[i]);
      applyLayout(values, dashboard.layoutTargets[i]);
    }
  }
  
  private static ByteString makeNumber(int number)
  {
    // For a negative number the value is negated, then makeChunkFor builds the chunk with its
    // prefix at position 0, and the sign goes to position 1. Example: -5 gives the prefix, then
    // '-', then the content for 5; 0 gets no sign.
    boolean negative = number < 0;
    
    if (negative)
      number = -number;
    
    ByteString result = makeChunkFor(number);
    
    // Thêm dấu cho số khác 0
    if (number != 0)
    {
      byte sign = (byte)(negative ? '-' : '+');
      insertByte(1, sign, result);
    }
    
    return result;
  }
  
  public static int getEntryCount(NodeList table)
  {
    // Shifting by zero leaves count unchanged.
    return table.count << 0;
  }
  
  public static void updateSprites(Hud images)
  {
    // Buttons 12 down to 9 drive groups 3 down to 0 through setFlag2, which repaints only on
    // change.
    for (int i = 3; i >= 0; i--)
    {
      setFlag2(images.buttons[9 + i].isPressed(), images.groups[i]);
    }
  }
  
  /**
   * Dịch chuyển offset của bề mặt.
   */
  private static void shiftOffsets(short dx, short dy, Surface sheet)
  {
    sheet.offsetX += dx;
    sheet.offsetY += dy;
  }
  
  public static void startTask(int nextAction, ByteString a, ByteString b, TaskHost state)
  {
    // The task is stored on state before it starts, so code run by start can already find it; the
    // last argument is fixed at 2.
    Task task = new Task(state, state.owner, nextAction, a, b, 2);
    state.task = task;
    task.start();
  }
  
  public static void runTask(TaskHost state)
  {
    Tracker task = (Tracker)state.slots[5];
    task.activate();
  }
  
  public static Task getTaskData(Sequence container)
  {
    return (Task)container.slots[5];
  }
  
  /**
   * Copy mảng 3 phần tử từ mảng nguồn.
   */
  public static short[] copyShorts3(short[] source)
  {
    short[] copy = new short[3];
    copy[0] = source[0];
    copy[1] = source[1];
    copy[2] = source[2];
    return copy;
  }
  
  private static boolean isBelowLimit(Mover state)
  {
    // True only for an active entity whose value is below its threshold.
    if (isActive((Entity)state) && (state.value - state.threshold < 0))
    {
      return true;
    }
    return false;
  }
  
  public static void refreshSlots(View view)
  {
    Group group = view.group;
    // Bits 4 down to 0 are checked; the first set bit invalidates widget 3 once and stops the
    // loop. With no bit set, nothing happens.
    for (int i = 4; i >= 0; i--)
    {
      if (group.isSet(i))
      {
        view.widgets[3].invalidate();
        return;
      }
    }
  }
  
  private static void setToggle(boolean newValue, ToggleState filter)
  {
    // off equal to 0 means on. The timer restarts only when the state really flips.
    boolean toggled = filter.off == 0;
    if (newValue != toggled)
    {
      filter.off = (byte)(newValue ? 0 : 1);
      filter.timer = 0;
    }
  }
  
  public static void resetState(Panel state)
  {
    // Passing -1 to readFrom takes the next object at the data source's cursor and moves the
    // cursor forward.
    int offs = -1;
    
    state.onReset();
    
    DataSource source = (DataSource)state.slots[3];
    
    // Khởi tạo trạng thái ban đầu
    state.activeItem = (Item)readFrom(offs, source);
  }
  
  public static void commitState(Panel state)
  {
    // The item's value is saved and the active item cleared before onCommit runs, so the hook sees
    // no active item.
    if (state.activeItem != null)
    {
      state.savedValue = state.activeItem.value;
      state.activeItem = null;
    }
    state.onCommit();
  }
  
  public static short[] makeShorts3(int a, int b, int c)
  {
    short[] tmp = new short[3];
    tmp[0] = (short)a;
    tmp[1] = (short)b;
    tmp[2] = (short)c;
    return tmp;
  }
  
  private static short[] makeShorts4(short a, short b, short c, short d)
  {
    short[] result = new short[4];
    result[0] = a;
    result[1] = b;
    result[2] = c;
    result[3] = d;
    return result;
  }
  
  private static Node getChildPage(Node view)
  {
    return (Node)view.slots[2];
  }
  
  public static boolean isInList(Node page)
  {
    return containsInChain(getRootScreen().chainHead, page);
  }
  
  /**
   * Ghi giá trị vào trường 5 và làm mới nếu giá trị thay đổi.
   */
  public static void setShortField(short value, Node param)
  {
    // Field 5 is written and repainted only when the value differs.
    if (readShortAt(5, param) != value)
    {
      setShort(5, value, param);
      repaint(param);
    }
  }
  
  private static void writeShort(short value, Node metadata)
  {
    // Big-endian: 0x1234 writes 0x12, then 0x34.
    byte high = (byte)(value >> 8);
    byte low = (byte)(value & 0xFF);
    writeByte(high, metadata);
    writeByte(low, metadata);
  }
  
  private static boolean hasHolderFlag(StatusHolder holder)
  {
    int bit = 2;
    
    Node target = holder.node;
    int value = readShortAt(bit, target);
    return value != 0;
  }
  
  public static void setIntAt(int value, Entity player)
  {
    StatusHolder holder = player.holder;
    
    // value is used as a bit position, not as the stored value; setBit keeps only positions 0 to
    // 7.
    holder.bits = setBit(value, holder.bits);
  }
  
  public static void setGridCell(int row, int col, int value, CellGrid state)
  {
    // Cells are stored row by row, ten per row: row 2, column 3 goes to cell 23.
    state.cells[row * 10 + col] = value;
  }
  
  public static void resetFlags(Hud board)
  {
    int cellIndex = 20;
    // The do-while with a post-decrement styles cells 20 down to 0, all 21 cells, the same range
    // setAll covers.
    do
    {
      applyStyle((short)(128), (short)(13), false, board.cells[cellIndex]);
    } while (cellIndex-- > 0);
  }
  
  public static void swapGroups(int firstIdx, int secondIdx, Hud board)
  {
    Node part0 = board.groups[firstIdx];
    Node part1 = board.groups[secondIdx];
    
    // The first group takes the first group's kind and both amounts together; the second is then
    // reset to kind 1 with amount 0.
    setGroup(firstIdx, getKind(part0), getAmount(part0) + getAmount(part1), board);
    setGroup(secondIdx, 1, 0, board);
  }
  
  public static Item getCurrentTask(Panel host)
  {
    // State 12 switches to the fallback item; every other state returns the active item.
    if (host.state != 12)
      return host.activeItem;
    return host.fallbackItem;
  }
  
  public static void runFromTask(Sequence state)
  {
    Task task = getTaskData(state);
    dispatch(70, task);
  }
  
  private static short readAdjusted(Node holder)
  {
    int offset = 5;
    
    short value = readSize(holder);
    // One is subtracted from the size when field 5 is nonzero.
    int sizeOffset = readShortAt(offset, holder) != 0 ? 1 : 0;
    
    return (short)(value - sizeOffset);
  }
  
  private static Node getChildAt(int index, Node delegate)
  {
    Node[] children = (Node[])delegate.slots[2];
    
    // The index is clamped with bounds 0 and 32767 before use, so it cannot go negative; the array
    // must still be long enough.
    int clampedIdx = clamp(index, 32767, 0);
    return children[clampedIdx];
  }
  
  public static void setFlags(boolean dirtyFlag, boolean cloneFlag, Node source)
  {
    applyFlags(dirtyFlag, cloneFlag, true, source);
  }
  
  public static boolean isReady()
  {
    return readShortAt(0, getFocusPage()) != 0;
  }
  
  public static int readCount(int state, Node inputStream)
  {
    int result = 0;
    
    // State 2 reads field 4, state 1 reads field 5, and any other state gives 0.
    if (state == 2)
      return readIntAt(4, inputStream);
    if (state == 1)
      return readIntAt(5, inputStream);
    return result;
  }
  
  private static void setFlagCount(boolean netFlag, Node owner)
  {
    int net = netFlag ? 1 : 0;
    sendEvent(owner, -128, net, owner);
  }
  
  public static int readHeight(CellGrid stream)
  {
    int idxFive = 5;
    int idxSeven = 7;
    
    int result = 0;
    int idx = stream.phase;
    // Height is reported only for phases 5 and 6; other phases give 0.
    if (idx >= idxFive && idx < idxSeven)
    {
      result = stream.height();
    }
    return result;
  }
  
  public static int getGridCell(int x, int y, CellGrid state)
  {
    return state.cells[x * 10 + y];
  }
  
  private static int getLimitFor(int type, Hud dataTypes)
  {
    if (type == 0) return ('@');
    if (type == 1) return ('@');
    if (type == 2) return (dataTypes.limits[6]);
    if (type == 3) return ('E');
    return ('.');
  }
  
  public static boolean isAccepted(Tracker tracker)
  {
    int state = tracker.getTarget().state;
    // Only target states 0, 1, 2, 3 and 9 are accepted.
    if (!(state == 3 || state == 9 || state == 2 || state == 1 || state == 0))
    {
      return false;
    }
    return true;
  }
  
  public static boolean isFinished(Track state)
  {
    // Mode 1 never counts as finished, whatever the flag says.
    if (state.mode == 1)
      return false;
    return state.finished;
  }
  
  public static void startSearch(TaskHost state)
  {
    Task task = new Task(state, state.owner, 4, 6);// Khởi tạo trạng thái ban đầu
    state.task = task;
    task.start();
  }
  
  public static void startIdle(TaskHost state)
  {
     Task task = new Task(state, state.owner, 0, 0);// Khởi tạo trạng thái ban đầu
      state.task = task;
      task.start();
  }
  
  public static int checkStatus(Sequence state)
  {
    byte status = state.status;
    // Status 1 or 2 gives -1; any other status gives 2.
    if (status == 1 || status == 2) return -1;
    return 2;
  }
  
  public static int readFlagValue(boolean select, Node container)
  {
    return evaluateFlags(select, false, container);
  }
  
  private static short readNested(Node parent)
  {
    int idx = 4;
    return (short)readFlag((Node)parent.slots[idx]);
  }
  
  public static boolean toggleField(boolean value, Node data)
  {
    // Field 0 is overwritten with 0 or 1, and the value it held before is returned as a boolean.
    int flag = 0;
    
    short oldValue = readShortAt(flag, data);
    boolean state = oldValue != 0;
    
    setShort(flag, (short)(value ? 1 : 0), data);
    return state;
  }
  
  public static void setupMotion(int flag, Surface screen, short x, short y, Node hand)
  {
    drawFrame(flag, screen, x, y, (short)0, (short)0, false, false, hand);
  }
  
  public static void applySound(int codeArg)
  {
    // The flag is applied only when the context's mode differs, so repeat calls with the same code
    // do nothing.
    if (context.mode != codeArg)
      applyFlag(codeArg, false, context);
  }
  
  public static boolean containsEntry(Node page, NodeList book)
  {
    if (book.items.indexOf(page) >= 0)
      return true;
    return false;
  }
  
  public static int scaleByMode(int value, Entity state)
  {
    int mode = state.mode;
    // Mode 0 doubles the value, mode 1 triples it, other modes leave it unchanged.
    if (mode == 0)
      value *= 2;
    else if (mode == 1)
      value *= 3;
    return value;
  }
  
  public static int getMaxValue(int type)
  {
    // Table indexed by type 0 to 6, rebuilt on each call; getMaxValue(3) gives 100000, and types
    // outside 0 to 6 throw ArrayIndexOutOfBoundsException. getMinValue, getStepA and getStepB
    // follow the same pattern.
    int[] values = new int[7];
    values[0] = 10000;
    values[1] = 10000;
    values[2] = 25000;
    values[3] = 100000;
    values[4] = 500000;
    values[5] = 1500000;
    values[6] = 1500000;
    
    return values[type];
  }
  
  public static int getMinValue(int type)
  {
    int[] values = new int[7];
    values[0] = 2000;
    values[1] = 2000;
    values[2] = 10000;
    values[3] = 50000;
    values[4] = 200000;
    values[5] = 500000;
    values[6] = 500000;
    
    return values[type];
  }
  
  public static void setSlot(int index, int value, Screen player)
  {
    // Setting a slot also resets mode to 0; the value is cast to short, so large ints wrap.
    player.mode = 0;
    int idx = index;
    short sValue = (short)value;
    player.values[idx] = sValue;
  }
  
  public static void finishTask(Panel host)
  {
    int flag2 = -68;
    
    // Unless the panel is silent, the item is signalled before onFinish, and it is then restored
    // with the value that commitState saved.
    if (!host.silent)
      signalItem(host.activeItem, 2, flag2);
    host.onFinish();
    restoreItem(host.activeItem, 0, host.savedValue);
  }
  
  public static void initState(TaskHost state, Entity player, int value, ByteString text, Task task)
  {
    prepareTask(state, player, value, task);
    // text is wrapped in a new ByteString before normalize, so normalize works on the object held
    // by the task rather than on text.
    task.text = new ByteString(text);
    normalize(task.text);
  }
  
  /**
   * Kiểm tra âm thanh thuộc phạm vi chỉ mục và đã đăng ký trong bộ phát chưa.
   */
  private static boolean isSoundLoaded(int soundFlag)
  {
    // Kiểm tra trong phạm vi chỉ mục của bộ phát hay chưa
    if (pending.size() <= soundFlag)
      return false;
    
    // Kiểm tra chỉ mục có hợp lệ hay không
    if (!(soundFlag >= 0))
      return false;
    
    if (pending.elementAt(soundFlag) == null)
      return false;
    
    return true;
  }
  
  public static int randomRange(int min, int max)
  {
    if (max == min)
      return min;
    // With min 3 and max 7 the range is 5, so a non-negative random remainder 0 to 4 gives 3 to 7.
    int range = max - min + 1;
    return min + nextRandom(false) % range;
  }
  
  public static int getStepA(int width)
  {
    int[] steps = new int[7];
    steps[0] = 10;
    steps[1] = 250;
    steps[2] = 2500;
    steps[3] = 10000;
    steps[4] = 50000;
    steps[5] = 100000;
    steps[6] = 100000;
    
    return steps[width];
  }
  
  public static int getStepB(int width)
  {
    int[] steps = new int[7];
    steps[0] = -50000;
    steps[1] = 1;
    steps[2] = 10001;
    steps[3] = 50001;
    steps[4] = 250001;
    steps[5] = 1000001;
    steps[6] = 1000001;
    
    return steps[width];
  }
  
  public static void storeRef(Track data, Track[] o)
  {
    // The track goes to the array position its slot field names, as set by initArray.
    int idx = data.slot;
    o[idx] = data;
  }
  
  private static void skipToParent(int nextNodeId, Node node)
  {
    // At least one step is taken. Stepping continues while a child page exists whose id differs
    // from nextNodeId.
    do
    {
      stepNext(node);
    } while (getChildPage(node) != null && getNodeId(getChildPage(node)) != nextNodeId);
  }
  
  public static Node[] makePages(Node parent)
  {
    Node[] pages = new Node[3];
    pages[2] = new Node(23, 45);
    pages[0] = new Node(23, 45);
    pages[1] = new Node(92, 45);
    return pages;
  }
  
  public static boolean checkRange(byte[] data, int base, Node state)
  {
    for (int p = 0; p < 4; p++)
    {
      // True when any of the first four entries plus base equals 5.
      if (data[p] + base == 5) return true;
    }
    return false;
  }
  
  /**
   * Tạo chuỗi byte chứa một ký tự.
   */
  public static ByteString makeChunk(byte a)
  {
    // A single byte followed by the terminating zero.
    byte[] blob = new byte[2];
    blob[0] = a;
    blob[1] = 0;
    return new ByteString(blob);
  }
  
  public static byte[] readBytesN(int count, DataSource stream)
  {
    byte[] tempBuffer = new byte[count];
    readInto(tempBuffer, 0, count, stream.input);
    return tempBuffer;
  }
  
  public static void setPages(Node[] pages, View view)
  {
    Group group = view.group;
    // Visibility of pages 0 to 4 follows bits 0 to 4 of the group, so pages needs at least five
    // entries.
    for (int i = 4; i >= 0; i--)
    {
      setVisible(group.isSet(i), pages[i]);
    }
  }
  
  private static void setCounters(short readBuffer, short writeBuffer, short cycleCounter, short positionCounter, ToggleState dropSlot)
  {
    int[] toggles = dropSlot.values;
    // Indices 4 to 7 of the shared values array are written; index 4 is also read by getSum and
    // written by setFlagBit.
    toggles[4] = readBuffer;
    toggles[5] = writeBuffer;
    toggles[6] = cycleCounter;
    toggles[7] = positionCounter;
  }
  
  public static short computeDelta(byte state, short axis, short offset)
  {
    int result = 0;
    // State 0 gives 0, state 1 gives half the difference, any other state gives the full
    // difference. Example: axis 10 and offset 3 give 7 or 3; the arithmetic shift rounds down, so
    // -7 halves to -4.
    if (state != 0)
    {
      result = (short)(axis - offset);
      if (state == 1)
        result >>= 1;
    }
    return (short)result;
  }
  
  public static void initGame(Panel state)
  {
    state.children = null;
    state.extraState = null;
    state.extraData = null;
    // The old references are dropped and replaced by an empty two-slot children array before field
    // 3 is set to 2.
    state.children = new Node[2];
    setAttribute(3, 2, state);
  }
  
  /**
   * Tạo chuỗi byte biểu diễn một giá trị.
   */
  public static ByteString makeChunkFor(int value)
  {
    // Negative values go to makeNumber, which calls back here with the positive value, so the
    // prefix is always inserted at position 0 before any sign.
    if (value < 0)
      return makeNumber(value);
    
    ByteString result = new ByteString(value);
    insertByte(0, (byte)'$', result);
    return result;
  }
  
  public static short randomShortRange(short min, short max)
  {
    if (max == min)
      return min;
    return (short)(min + nextRandom(true) % (max - min + 1));
  }
  
  public static void clearNext(Node current)
  {
    current.slots[1] = null;
  }
  
  public static void linkChild(Node parent, Node child)
  {
    // Slot 5 holds the parent link used by initCursor and startSequence.
    child.slots[5] = parent;
  }
  
  private static int getDepth()
  {
    return 3 + 1;
  }
  
  private static boolean hasEntry(Node group)
  {
    ByteString[] entries = (ByteString[])group.slots[6];
    // Only entry 1 is checked; entry 0 is not looked at.
    ByteString firstEntry = entries[1];
    
    if (firstEntry != null)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Nối toàn bộ nội dung của input vào beter.
   */
  public static ByteString appendTo(ByteString input, ByteString beter)
  {
    appendRange(input.data, 0, lengthOf(input.data), beter);
    return beter;
  }
  
  public static Object readFrom(int index, DataSource stream)
  {
    int readingPos = index;
    if (index == -1)
    {
      // -1 reads the current cursor position and advances it; any other index reads directly and
      // leaves the cursor alone.
      readingPos = stream.cursor++;
    }
    return stream.objects[readingPos];
  }
  
  private static short[] readShorts(int count, DataSource stream)
  {
    short[] data = new short[count];
    for (int i = 0; i < count; i++)
    {
      data[i] = readTriple(stream);
    }
    return data;
  }
  
  public static void advanceTime(int state, Entity timer)
  {
    int readTime = timer.stepFor(state);
    // The same step is added to both the accumulated total and the current value.
    timer.accumulated += readTime;
    timer.value += readTime;
  }
  
  public static void setAll(boolean value, Hud board)
  {
    for (int i = 0; i < 21; i++)
    {
      setVisible(value, board.cells[i]);
    }
  }
  
  public static Screen getRootScreen()
  {
    Node source = currentNode;
    return (Screen)source.slots[3];
  }
  
  public static int getSum(ToggleState stack)
  {
    int[] toggle = stack.values;
    // When the toggle is on (off is 0), only values[0] counts; when off, values[4] is added.
    if (stack.off != 0)
    {
      return toggle[0] + toggle[4];
    }
    return toggle[0];
  }
  
  public static void setFlagBit(boolean isOn, ToggleState filter)
  {
    int index = 4;
    int[] flags = filter.values;
    int value = isOn ? 1 : 0;
    
    // Stores 0 or 1 at index 4, the same slot setCounters fills and getSum adds when the toggle is
    // off.
    flags[index] = value;
  }
  
}
