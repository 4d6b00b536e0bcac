/*
 * Interprets compiled scripts for up to five cooperative threads. Each thread is loaded from a
 * class-path resource into its own slot, with its own code, string table, function table, symbol
 * table and int stack. The host calls init, registerLibrary and load, starts threads with
 * setQuantum, then calls run once per tick. run switches round-robin between running threads and
 * sends each instruction through executeOp, which reads operands with loadOperand and writes them
 * with storeResult. Every value is a (type, value) int pair: type 0 is an int and type 2 is an
 * index into the thread's string table. Every call to error prints a message and ends the process
 * through System.exit.
 */
package app.script.vm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Static;

/**
 * All per-thread state lives in parallel arrays indexed by thread slot 0 to 4, except the library
 * table, which is static and so shared by every instance.
 */
public final class ScriptVm {
    /**
     * Host libraries used by opcode 30. The table is static, so registration, release and clears
     * affect every ScriptVm, and its five slots are allocated on the first registration.
     */
    private static AnimationBase[] libs;
    /**
     * Bit 0 asks run to switch threads on the next step; opcode 33 sets it and run clears it
     * before each instruction. Bit 1 is set while invoke runs a nested call, so that opcodes 28
     * and 29 count calls in callDepth.
     */
    private byte flags = 0;
    /**
     * Memory area common to all threads. It stays null until opcode 48 creates it with a slot
     * count; each slot is an int array allocated by opcode 42 and addressed by a handle tagged
     * 0xFFF10000.
     */
    private int[][] shared = null;
    /**
     * Calls not yet returned inside invoke; it starts at 1 for the invoked function, so it reaches
     * 0 when that function returns.
     */
    private int callDepth;
    /**
     * Element 0 holds the argument count for the next invoke, followed by (type, value) pairs; 21
     * ints leave room for the at most 19 pairs that opcode 40 accepts.
     */
    private int[] asyncArgs = new int[21];
    /**
     * Per-thread string tables. String operations overwrite entries in place, so a change is seen
     * by every operand that holds the same index.
     */
    private String[][] strings;
    /**
     * Three ints per function: entry instruction index, declared argument count and local variable
     * count; function id n starts at index n * 3.
     */
    private int[][] funcTable;
    /**
     * External method symbols per thread, selected by opcode 30 through operand 0's int.
     */
    private String[][] symbols;
    /**
     * Per-thread int stacks with two ints per value. Pushed entries keep the value below its type,
     * while global slot n keeps its type at 2n and its value at 2n + 1.
     */
    private int[][] stacks;
    /**
     * Result register per thread, with the type at index 2t and the value at 2t + 1; operand kind
     * 8 reads and writes it, and invoke copies it back to the caller.
     */
    private int[] result;
    /**
     * Last pair removed by popArgs for each thread, in the same 2t layout: type first, then value.
     */
    private int[] popped;
    /**
     * Per-thread instruction arrays. Each instruction is its opcode, its operand count, then five
     * bytes per operand: a kind byte followed by a big-endian int.
     */
    private byte[][][] code;
    /**
     * Thread whose code is executing. Every operand access, string lookup and argument accessor
     * uses it, so it must name a loaded slot whenever executeOp or those accessors run.
     */
    private int current;
    /**
     * Counts run calls; wakeTime deadlines are compared against it.
     */
    private int tick;
    private boolean[] loaded;
    /**
     * Set by setQuantum and opcodes 35 and 41; cleared by stop, unload and opcodes 32 and 37.
     */
    private boolean[] running;
    /**
     * A paused thread becomes runnable again once tick is strictly greater than its wakeTime, or
     * when opcode 39 clears the flag.
     */
    private boolean[] paused;
    private boolean[] hasMain;
    private int[] wakeTime;
    // Seven registers per thread: pc, main function, stack pointer, frame pointer, global slots, reserved, time slice
    private int[] regs;
    /**
     * Output of loadOperand. Each read overwrites both fields, so executeOp copies them before
     * loading the next operand.
     */
    private int type;
    private int value;

    /**
     * Stores the library in the first free of five slots. When all five are taken, error ends the
     * process.
     */
    public final void registerLibrary(final AnimationBase animationBase) {
        if (libs == null) {
            libs = new AnimationBase[5];
        }
        int slot = -1;
        for (int i = 0; i < 5; ++i) {
            if (libs[i] == null) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            libs[slot] = animationBase;
            return;
        }
        error(this.current, "libs is overflow, please set more lib space");
    }

    /**
     * Must run before load or run, which index these arrays directly. Libraries, the shared area
     * and asyncArgs are left as they are.
     */
    public final void init() {
        this.current = 0;
        this.tick = 0;
        this.flags = 0;
        this.result = new int[10];
        this.popped = new int[10];
        this.code = new byte[5][][];
        this.loaded = new boolean[5];
        this.running = new boolean[5];
        this.paused = new boolean[5];
        this.hasMain = new boolean[5];
        this.wakeTime = new int[5];
        this.regs = new int[35];
        this.stacks = new int[5][];
        this.strings = new String[5][];
        this.symbols = new String[5][];
        this.funcTable = new int[5][];
    }

    /**
     * Drops all per-thread state and the static library table, which affects every instance; init
     * must be called again before further use. The shared area is kept.
     */
    public final void release() {
        this.current = 0;
        this.tick = 0;
        this.flags = 0;
        this.result = null;
        this.popped = null;
        this.code = null;
        this.loaded = null;
        this.running = null;
        this.paused = null;
        this.hasMain = null;
        this.wakeTime = null;
        this.regs = null;
        this.stacks = null;
        this.strings = null;
        this.symbols = null;
        this.funcTable = null;
        for (int i = 0; libs != null && i < 5; ++i) {
            libs[i] = null;
        }
        libs = null;
    }

    /**
     * Loads a script into the first free slot and returns that slot, or -1 for an empty path or a
     * missing resource. The thread is reset but not running until setQuantum or opcode 35 starts
     * it.
     */
    public final int load(final String path) {
        if (path == null || path.length() == 0) {
            return -1;
        }
        int found = 0;
        int thread = 0;
        for (int i = 0; i < 5; ++i) {
            if (!this.loaded[i]) {
                thread = i;
                found = 1;
                break;
            }
        }
        if (found == 0) {
            error(this.current, "SVM only support five script ");
            return -1;
        }
        try {
            final InputStream resourceAsStream;
            // Class.getResourceAsStream is used, so the path names a class-path resource and not a
            // file.
            if ((resourceAsStream = "".getClass().getResourceAsStream(path)) == null) {
                return -1;
            }
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // The header fields come in a fixed order: magic string, two version bytes, stack
            // size, one ignored byte, global slot count, main flag and main function id. The code
            // and the tables follow.
            if (!dataInputStream.readUTF().equals("SNAKE_SSE")) {
                error(this.current, "SVM can not support this file");
            }
            final byte major = dataInputStream.readByte();
            final byte minor = dataInputStream.readByte();
            if (major != 1 || minor != 1) {
                error(this.current, "SVM only can support script version is 1.1");
                throw new Exception("this script version is " + major + "." + minor + "\n"
                        + "SVM only can support script version is 1.1");
            }
            int stackSize;
            // A size of 0 selects the default of 512 ints, that is 256 value pairs.
            if ((stackSize = dataInputStream.readInt()) == 0) {
                this.stacks[thread] = new int[512];
            } else {
                this.stacks[thread] = new int[stackSize];
            }
            dataInputStream.readByte();
            // Default slice of 30 steps, kept until setQuantum replaces it.
            this.regs[thread * 7 + 6] = 30;
            this.regs[thread * 7 + 4] = dataInputStream.readInt();
            this.hasMain[thread] = dataInputStream.readByte() == 1;
            if (!this.hasMain[thread]) {
                dataInputStream.close();
                throw new IOException("Err: 此脚本没有可执行的_Main函数");
            }
            // Main function id; reset uses it to find the entry point and the number of locals.
            this.regs[thread * 7 + 1] = dataInputStream.readInt();
            this.readCode(thread, dataInputStream);
            this.readTables(thread, dataInputStream, path);
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            error(this.current, ex.getMessage());
            return -1;
        }
        // The slot is marked loaded only after a complete parse, so load's search skips it from
        // now on.
        this.loaded[thread] = true;
        this.reset(thread);
        return thread;
    }

    /**
     * Sizes each instruction as 2 + 5 bytes per operand. With two operands it takes 12 bytes:
     * operand 1's kind is at index 7 and its int at indexes 8 to 11.
     */
    private final void readCode(final int thread, final DataInputStream dataInputStream) throws IOException {
        final int count = dataInputStream.readInt();
        this.code[thread] = new byte[count][];
        for (int i = -1; ++i < count;) {
            final byte opcode = dataInputStream.readByte();
            final byte operandCount = dataInputStream.readByte();
            this.code[thread][i] = new byte[operandCount * 5 + 2];
            this.code[thread][i][0] = opcode;
            this.code[thread][i][1] = operandCount;
            for (int j = -1; ++j < operandCount;) {
                this.code[thread][i][2 + j * 5] = dataInputStream.readByte();
                this.code[thread][i][2 + j * 5 + 1] = dataInputStream.readByte();
                this.code[thread][i][2 + j * 5 + 2] = dataInputStream.readByte();
                this.code[thread][i][2 + j * 5 + 3] = dataInputStream.readByte();
                this.code[thread][i][2 + j * 5 + 4] = dataInputStream.readByte();
            }
        }
    }

    /**
     * Reads the string table, the function table, one ignored short and the symbol table, in that
     * order. A text resource whose path replaces the last four characters with .txt takes the
     * place of the strings; for example, /s/main.scr becomes /s/main.txt.
     */
    private final void readTables(final int thread, final DataInputStream dataInputStream, final String path) throws IOException {
        final short stringCount;
        this.strings[thread] = new String[stringCount = dataInputStream.readShort()];
        for (int i = -1; ++i < stringCount;) {
            this.strings[thread][i] = dataInputStream.readUTF();
        }
        for (int j = -1; ++j < stringCount;) {
            System.out.println(this.strings[thread][j]);
        }
        final String textPath = path.substring(0, path.length() - 4) + ".txt";
        System.out.println(stringCount);
        System.out.println(textPath);
        if (resourceExists(textPath)) {
            // The replacement array has stringCount + 2 entries, so it is longer than the table
            // read from the binary.
            this.strings[thread] = this.loadStrings(textPath, stringCount);
        }
        // Fills any remaining null among the first stringCount entries with an empty string, so
        // that toStr returns text for them.
        for (int k = -1; ++k < stringCount;) {
            if (this.strings[thread][k] == null) {
                this.strings[thread][k] = "";
            }
        }
        final short funcCount;
        // The argument count is read as a byte, while the entry and the local count are ints.
        this.funcTable[thread] = new int[(funcCount = dataInputStream.readShort()) * 3];
        for (int l = -1; ++l < funcCount;) {
            this.funcTable[thread][l * 3] = dataInputStream.readInt();
            this.funcTable[thread][l * 3 + 1] = dataInputStream.readByte();
            this.funcTable[thread][l * 3 + 2] = dataInputStream.readInt();
        }
        dataInputStream.readShort();
        final short symbolCount;
        this.symbols[thread] = new String[symbolCount = dataInputStream.readShort()];
        for (int m = -1; ++m < symbolCount;) {
            this.symbols[thread][m] = dataInputStream.readUTF();
        }
    }

    /**
     * Linear search that skips null entries; loadStrings uses it to drop repeated pieces.
     */
    private static boolean containsString(final String[] array, final String s) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null && array[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances tick, then keeps executing instructions and switching between running threads. It
     * returns when no thread is runnable at this tick, or when no loaded running thread can be
     * switched to. No step limit applies, so it returns only after every running thread is paused
     * for a later tick, stopped or unloaded.
     */
    public final void run(final int unused) {
        ++this.tick;
        short steps = 0;
        while (true) {
            boolean anyRunning = false;
            for (int i = -1; ++i < 5;) {
                // A thread is runnable when it is loaded, running, and either not paused or past
                // its wake time.
                if (this.loaded[i] && this.running[i] && (!this.paused[i] || this.tick > this.wakeTime[i])) {
                    anyRunning = true;
                    break;
                }
            }
            if (!anyRunning) {
                return;
            }
            ++steps;
            // A switch happens when the current thread has used up its slice, has stopped, or has
            // yielded through bit 0 of flags.
            if (steps > this.regs[this.current * 7 + 6] || !this.running[this.current] || (this.flags & 0x1) != 0x0) {
                final int start = this.current;
                boolean switched = false;
                // The scan starts after the current slot and wraps around. It can land on the
                // starting slot again, so a single running thread simply continues.
                do {
                    ++this.current;
                    if (this.current >= 5) {
                        this.current = 0;
                    }
                    if (this.loaded[this.current] && this.running[this.current]) {
                        switched = true;
                        break;
                    }
                } while (this.current != start);
                if (!switched) {
                    return;
                }
                steps = 0;
            }
            // A paused thread is still selected and uses one step per pass until its slice runs
            // out. Paused at tick 10 for 3 ticks, wakeTime is 13 and the thread runs again on tick
            // 14.
            if (this.paused[this.current]) {
                if (this.tick <= this.wakeTime[this.current]) {
                    continue;
                }
                this.paused[this.current] = false;
            }
            final int pc = this.regs[this.current * 7];
            // Cleared before each instruction, so only an opcode 33 executed in this step forces
            // the next switch.
            this.flags = (byte)(this.flags & 0xFFFFFFFE);
            this.executeOp();
            // Instructions that set pc themselves, such as jumps, calls and returns, are not
            // advanced. Any instruction that leaves pc unchanged moves on by one, so a jump to its
            // own address acts like falling through.
            if (pc != this.regs[this.current * 7]) {
                continue;
            }
            ++this.regs[this.current * 7];
        }
    }

    /**
     * Puts a thread back at its main entry. It reserves the globals, then main's locals, then
     * pushes a marker of type -1 holding the frame pointer. With 4 globals and 2 locals, sp and fp
     * become 12, the marker takes indexes 12 and 13, and sp ends at 14. Stack contents are not
     * zeroed, so globals keep their old values, and running is left unchanged.
     */
    public final void reset(final int thread) {
        if (this.hasMain[thread]) {
            this.regs[thread * 7] = this.funcTable[thread][this.regs[thread * 7 + 1] * 3];
        }
        this.wakeTime[thread] = 0;
        this.paused[thread] = false;
        this.regs[thread * 7 + 2] = 0;
        this.regs[thread * 7 + 5] = 0;
        this.regs[thread * 7 + 3] = 0;
        this.adjustStack(thread, this.regs[thread * 7 + 4] << 1);
        this.adjustStack(thread, this.funcTable[thread][this.regs[thread * 7 + 1] * 3 + 2] << 1);
        this.push(thread, -1, this.regs[thread * 7 + 3]);
        this.loaded[thread] = true;
    }

    /**
     * Ignores unloaded slots. Otherwise it marks the thread running and sets its slice to the
     * quantum clamped to 1..5, times 10 steps: 7 gives 50 and 0 gives 10.
     */
    public final void setQuantum(final int thread, int quantum) {
        if (!this.loaded[thread]) {
            return;
        }
        this.running[thread] = true;
        if (quantum > 5) {
            quantum = 5;
        }
        if (quantum <= 0) {
            quantum = 1;
        }
        this.regs[thread * 7 + 6] = quantum * 10;
    }

    /**
     * Clears running only, leaving pc and stack intact, so a later setQuantum continues from the
     * same instruction.
     */
    public final void stop(final int thread) {
        if (!this.loaded[thread]) {
            return;
        }
        this.running[thread] = false;
    }

    /**
     * Chooses the thread that run starts from and the context the argument accessors read. The
     * index is not checked.
     */
    public final void setCurrent(final int current) {
        this.current = current;
    }

    public final boolean isLoaded(final int thread) {
        return this.loaded[thread];
    }

    /**
     * Runs a function of another loaded thread to completion within the caller's current
     * instruction and copies its result register to the caller's. Returns false for an unloaded
     * thread or the calling thread itself.
     */
    private boolean invoke(final int thread, final int funcId) {
        if (!this.loaded[thread]) {
            return false;
        }
        if (this.current == thread) {
            return false;
        }
        if (funcId >= this.funcTable[thread].length / 3) {
            error(this.current, "invoke: funcID out of bound");
            return false;
        }
        final int entry = this.funcTable[thread][funcId * 3];
        final short frame = (short)this.regs[thread * 7 + 3];
        // Arguments staged by opcode 40 go on the target's stack first, in their original order,
        // below the return address.
        if (this.asyncArgs[0] != 0) {
            int i = -1;
            while (++i < this.asyncArgs[0]) {
                this.push(thread, this.asyncArgs[1 + (i << 1)], this.asyncArgs[1 + (i << 1) + 1]);
            }
        }
        // The return address is the instruction the target would run next, so after the final
        // return the target later resumes exactly there.
        this.push(thread, 0, this.regs[thread * 7]);
        this.adjustStack(thread, this.funcTable[thread][funcId * 3 + 2] << 1);
        this.push(thread, funcId, frame);
        this.regs[thread * 7] = entry;
        this.callDepth = 1;
        this.flags |= 0x2;
        final int caller = this.current;
        this.current = thread;
        // Run the called thread synchronously until its outermost function returns
        do {
            final int pc = this.regs[thread * 7];
            // Slices, pauses and the running flag are not consulted here. The loop ends only when
            // callDepth drops back to 0, that is, when the invoked function returns.
            this.executeOp();
            if (pc == this.regs[thread * 7]) {
                ++this.regs[thread * 7];
            }
        } while (this.callDepth != 0);
        this.flags &= 0xFFFFFFFD;
        // The caller receives the callee's result pair, so the return value travels through the
        // result register.
        this.result[caller << 1] = this.result[thread << 1];
        this.result[(caller << 1) + 1] = this.result[(thread << 1) + 1];
        this.current = caller;
        return true;
    }

    /**
     * Executes the instruction at the current thread's pc. Jumps, calls and returns set pc
     * themselves; run advances it for all other opcodes. Unknown opcodes do nothing.
     */
    private final void executeOp() {
        final byte op = this.code[this.current][this.regs[this.current * 7]][0];
        switch (op) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 14:
            // Operand 0 is both the left input and the destination. Results are stored with type
            // -1, so the destination keeps its type.
            case 15: {
                this.loadOperand(0);
                final int leftType = this.type;
                final int leftValue = this.value;
                this.loadOperand(1);
                final int rightType = this.type;
                final int rightValue = this.value;
                switch (op) {
                    case 0:
                        // Move copies both the type and the value of operand 1 into operand 0.
                        this.storeResult(0, rightType, rightValue);
                        return;
                    case 1:
                        switch (leftType) {
                            case 0:
                                this.storeResult(0, -1, leftValue + this.toInt(rightType, rightValue));
                                break;
                            // A string on the left is extended in place: the concatenation
                            // overwrites that table entry, so every operand holding the same index
                            // sees the new text.
                            case 2:
                                this.setString(leftValue, this.toStr(leftType, leftValue).concat(this.toStr(rightType, rightValue)));
                                break;
                            default:
                                error(this.current, "type is invalid to be run");
                                break;
                        }
                        return;
                    case 2:
                        if (leftType == 0) {
                            this.storeResult(0, -1, leftValue - this.toInt(rightType, rightValue));
                        } else {
                            error(this.current, "type is invalid to be run");
                        }
                        return;
                    case 3:
                        if (leftType == 0) {
                            this.storeResult(0, -1, leftValue * this.toInt(rightType, rightValue));
                        } else {
                            error(this.current, "type is invalid to be run");
                        }
                        return;
                    case 4:
                        if (leftType == 0) {
                            // Java int division applies: results truncate toward zero, and a zero
                            // divisor throws ArithmeticException, which nothing in this class
                            // catches.
                            this.storeResult(0, -1, leftValue / this.toInt(rightType, rightValue));
                        } else {
                            error(this.current, "type is invalid to be run");
                        }
                        return;
                    case 5:
                        if (leftType == 0) {
                            this.storeResult(0, -1, leftValue % this.toInt(rightType, rightValue));
                        } else {
                            error(this.current, "type is invalid to be run");
                        }
                        return;
                    case 6:
                        if (leftType == 0) {
                            this.storeResult(0, -1, power(leftValue, this.toInt(rightType, rightValue)));
                        } else {
                            error(this.current, "type is invalid to be run");
                        }
                        return;
                    // The bit operations do not check the left type, so a string operand's table
                    // index is used as the number itself.
                    case 10:
                        this.storeResult(0, -1, leftValue & this.toInt(rightType, rightValue));
                        return;
                    case 11:
                        this.storeResult(0, -1, leftValue | this.toInt(rightType, rightValue));
                        return;
                    case 12:
                        this.storeResult(0, -1, leftValue ^ this.toInt(rightType, rightValue));
                        return;
                    case 14:
                        // Java uses only the low five bits of the shift count, so a shift of 33
                        // acts like a shift of 1.
                        this.storeResult(0, -1, leftValue << this.toInt(rightType, rightValue));
                        return;
                    case 15:
                        this.storeResult(0, -1, leftValue >> this.toInt(rightType, rightValue));
                        return;
                    default:
                        return;
                }
            }
            // Negate, increment and decrement rewrite operand 0 in place and accept only ints.
            case 7: {
                this.loadOperand(0);
                final int operandType = this.type;
                if (operandType == 0) {
                    this.storeResult(0, -1, -this.toInt(operandType, this.value));
                    return;
                }
                error(this.current, "type is invalid to be run");
                return;
            }
            case 8: {
                this.loadOperand(0);
                final int operandType = this.type;
                if (operandType == 0) {
                    this.storeResult(0, -1, this.toInt(operandType, this.value) + 1);
                    return;
                }
                error(this.current, "type is invalid to be run");
                return;
            }
            case 9: {
                this.loadOperand(0);
                final int operandType = this.type;
                if (operandType == 0) {
                    this.storeResult(0, -1, this.toInt(operandType, this.value) - 1);
                    return;
                }
                error(this.current, "type is invalid to be run");
                return;
            }
            // The complement converts a string operand with toInt instead of rejecting it, then
            // stores the result under the operand's existing type.
            case 13: {
                this.loadOperand(0);
                this.storeResult(0, -1, ~this.toInt(this.type, this.value));
                return;
            }
            // Needs at least one string. The joined text overwrites the left operand's entry if
            // the left is a string, otherwise the right one's: a left int 5 and a right "ab" turn
            // that right entry into "5ab". Two ints leave everything unchanged.
            case 16: {
                this.loadOperand(0);
                final int leftType = this.type;
                final int leftValue = this.value;
                this.loadOperand(1);
                final int rightType = this.type;
                final int rightValue = this.value;
                if (leftType != 2 && rightType != 2) {
                    return;
                }
                final String first = this.toStr(leftType, leftValue);
                final String second = this.toStr(rightType, rightValue);
                this.setString(leftType == 2 ? leftValue : rightValue, first + second);
                return;
            }
            // Operand 0 is an absolute instruction index within the current thread's code.
            case 19: {
                this.loadOperand(0);
                this.regs[this.current * 7] = this.value;
                return;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            // Operand 2 is the jump target, taken when the comparison of operands 0 and 1 holds:
            // 20 equal, 21 not equal, 22 greater, 23 less, 24 at least, 25 at most. A left int
            // compares numerically with the right converted by toInt.
            case 25: {
                boolean jump = false;
                this.loadOperand(2);
                final int target = this.value;
                this.loadOperand(0);
                final int leftType = this.type;
                final int leftValue = this.value;
                this.loadOperand(1);
                final int rightType = this.type;
                final int rightValue = this.value;
                switch (op) {
                    case 20:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) == this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                if (this.toStr(leftType, leftValue).equals(this.toStr(rightType, rightValue))) {
                                    jump = true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 21:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) != this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                if (!this.toStr(leftType, leftValue).equals(this.toStr(rightType, rightValue))) {
                                    jump = true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 22:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) > this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            // Ordering between strings compares lengths only, so "abc" counts as
                            // greater than "zz". A left operand of any other type never jumps.
                            case 2: {
                                final String leftText = this.toStr(leftType, leftValue);
                                final String rightText = this.toStr(rightType, rightValue);
                                if (leftText.length() > rightText.length()) {
                                    jump = true;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 23:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) < this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2: {
                                final String leftText = this.toStr(leftType, leftValue);
                                final String rightText = this.toStr(rightType, rightValue);
                                if (leftText.length() < rightText.length()) {
                                    jump = true;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 24:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) >= this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2: {
                                final String leftText = this.toStr(leftType, leftValue);
                                final String rightText = this.toStr(rightType, rightValue);
                                if (leftText.length() >= rightText.length()) {
                                    jump = true;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 25:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) <= this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2: {
                                final String leftText = this.toStr(leftType, leftValue);
                                final String rightText = this.toStr(rightType, rightValue);
                                if (leftText.length() <= rightText.length()) {
                                    jump = true;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (jump) {
                    this.regs[this.current * 7] = target;
                }
                return;
            }
            // Pushes operand 0's pair onto the current stack; the arguments for calls and host
            // methods are placed this way.
            case 26: {
                this.loadOperand(0);
                this.push(this.current, this.type, this.value);
                return;
            }
            case 27: {
                // With the frame check, the pop needs sp to be at least fp + 2.
                this.popArgs(this.current, true);
                this.storeResult(0, this.popped[this.current << 1], this.popped[(this.current << 1) + 1]);
                return;
            }
            // Pushes pc + 1 as an int return address, reserves the callee's locals and pushes a
            // marker whose type is the callee id and whose value is the old frame pointer, then
            // jumps. From the new fp, slot -1 is the first local, slot -(locals + 1) is the return
            // address, and the arguments pushed earlier lie below it.
            case 28: {
                this.loadOperand(0);
                final int funcId = this.value;
                final int entry = this.funcTable[this.current][funcId * 3];
                final int frame = this.regs[this.current * 7 + 3];
                this.push(this.current, 0, ++this.regs[this.current * 7]);
                this.adjustStack(this.current, this.funcTable[this.current][funcId * 3 + 2] << 1);
                this.push(this.current, funcId, frame);
                this.regs[this.current * 7] = entry;
                if ((this.flags & 0x2) != 0x0) {
                    ++this.callDepth;
                }
                return;
            }
            // Pops the marker, which must be the top pair, and reads the return address below the
            // locals. It then drops locals, return address and declared arguments in one step and
            // restores the caller's frame pointer.
            case 29: {
                this.popArgs(this.current, true);
                final int funcId = this.popped[this.current << 1];
                final int frame = this.popped[(this.current << 1) + 1];
                final int localCount = this.funcTable[this.current][funcId * 3 + 2];
                final int returnAddress = this.stacks[this.current][this.regs[this.current * 7 + 2] - ((localCount << 1) + 2)];
                this.regs[this.current * 7] = returnAddress;
                // Addition binds before the shift, so 2 arguments and 3 locals give (3 + 2 + 1) *
                // 2 = 12 ints.
                final int frameSize = localCount + this.funcTable[this.current][funcId * 3 + 1] + 1 << 1;
                this.regs[this.current * 7 + 2] -= frameSize;
                this.regs[this.current * 7 + 3] = frame;
                if ((this.flags & 0x2) != 0x0) {
                    --this.callDepth;
                }
                return;
            }
            case 30: {
                final int pc = this.regs[this.current * 7];
                // Bytes 3 to 6 are operand 0's big-endian int, used as the index into this
                // thread's symbol table.
                final int symbolIndex = (this.code[this.current][pc][3] & 0xFF) << 24 | (this.code[this.current][pc][4] & 0xFF) << 16
                        | (this.code[this.current][pc][5] & 0xFF) << 8 | this.code[this.current][pc][6] & 0xFF;
                final String symbol = this.symbols[this.current][symbolIndex];
                // Symbol format: name#argumentCount
                final int separator = symbol.indexOf(35);
                final String methodName = symbol.substring(0, separator);
                final int argCount = Integer.parseInt(symbol.substring(separator + 1));
                if (ScriptVm.libs == null) {
                    error(this.current, "Exterior method is not register");
                }
                // indexOfName is static, so its answer is the same for every library: the first
                // non-null library either handles the call or error ends the process, and later
                // libraries are never asked.
                for (int i = -1; ++i < ScriptVm.libs.length;) {
                    if (ScriptVm.libs[i] != null) {
                        int methodIndex;
                        if ((methodIndex = AnimationBase.indexOfName(methodName)) >= 0) {
                            ScriptVm.libs[i].callMethod(this.current, methodIndex);
                            // The host method runs while its arguments are still above the frame
                            // marker, where getIntArg and getStringArg read them. Only afterwards
                            // are argCount pairs dropped.
                            this.regs[this.current * 7 + 2] -= argCount << 1;
                            return;
                        }
                        error(this.current, "Not found Method" + methodName + "()");
                    }
                }
                return;
            }
            // Pauses the thread named by the handle in operand 0 for the number of ticks in
            // operand 1, setting wakeTime to tick plus that count.
            case 31: {
                this.loadOperand(0);
                int handle;
                // ~0xdffff equals 0xFFF20000, the tag opcode 34 puts on thread handles. The test
                // passes when any of those bits is set, so a memory handle tagged 0xFFF10000
                // passes too; the low 16 bits are taken as the slot.
                if (((handle = this.toInt(this.type, this.value)) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    this.loadOperand(1);
                    final int ticks = this.toInt(this.type, this.value);
                    if (thread < 0) {
                        this.wakeTime[this.current] = this.tick + ticks;
                        this.paused[this.current] = true;
                        return;
                    }
                    if (thread < 5 && this.loaded[thread]) {
                        this.paused[thread] = true;
                        this.wakeTime[thread] = this.tick + ticks;
                        return;
                    }
                    error(this.current, "需要被暂停的脚本线程<" + thread + ">不存在");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + handle + ">");
                return;
            }
            case 32: {
                // run sees the thread as not running on the next step and switches away.
                this.running[this.current] = false;
                return;
            }
            case 33: {
                // Yield: run switches to another running thread before the next instruction.
                this.flags |= 0x1;
                return;
            }
            // Loads the script named by operand 0 and puts its thread handle in the result
            // register as an int, with 0xFFF20000 in the high bits and the slot in the low bits. A
            // missing script ends the process, and the new thread stays idle until opcode 35
            // starts it.
            case 34: {
                this.loadOperand(0);
                final int thread;
                if ((thread = this.load(this.toStr(this.type, this.value))) == -1) {
                    error(this.current, "载入脚本文件<" + thread + ">出错");
                }
                this.result[this.current << 1] = 0;
                this.result[(this.current << 1) + 1] = 0xFFF20000 | thread;
                return;
            }
            case 35: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    if (thread < 5 && thread >= 0 && this.loaded[thread]) {
                        this.loadOperand(1);
                        // Starts the thread through setQuantum, so operand 1 is clamped to 1..5
                        // and multiplied by 10 steps.
                        this.setQuantum(thread, this.toInt(this.type, this.value));
                        return;
                    }
                    error(this.current, "开启的脚本线程<" + thread + ">不存在");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + handle + ">");
                return;
            }
            case 36: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    if (thread < 0) {
                        this.reset(this.current);
                        return;
                    }
                    if (thread < 5 && this.loaded[thread]) {
                        // Resets the target to its main entry without changing whether it is
                        // running.
                        this.reset(thread);
                        return;
                    }
                    error(this.current, "需要被重置的脚本线程<" + thread + ">不存在");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + handle + ">");
                return;
            }
            case 37: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    if (thread < 0) {
                        this.running[this.current] = false;
                        return;
                    }
                    if (thread < 5 && this.loaded[thread]) {
                        this.running[thread] = false;
                        return;
                    }
                    error(this.current, "停止的脚本线程<" + thread + ">不存在");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + handle + ">");
                return;
            }
            case 38: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    if (thread < 0) {
                        this.unload(this.current);
                        return;
                    }
                    if (thread < 5 && this.loaded[thread]) {
                        // Frees the target's slot so that a later load can reuse it.
                        this.unload(thread);
                        return;
                    }
                    error(this.current, "需要被释放的脚本线程<" + thread + ">不存在");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + handle + ">");
                return;
            }
            case 39: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    if (thread < 0) {
                        this.paused[this.current] = false;
                        return;
                    }
                    if (thread < 5 && this.loaded[thread]) {
                        // Resumes at once, whatever wake time was set.
                        this.paused[thread] = false;
                        return;
                    }
                    error(this.current, "需要恢复的脚本线程<" + thread + ">不存在");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + handle + ">");
                return;
            }
            // Calls a function in another thread with arguments and waits for it to return. From
            // the top of the stack: a pair set aside, a value set aside, the thread handle, the
            // function id, the argument count, then the arguments. These pops skip the frame
            // check.
            case 40: {
                this.popArgs(this.current, false);
                final int returnType = this.popped[this.current << 1];
                final int returnValue = this.popped[(this.current << 1) + 1];
                this.popArgs(this.current, false);
                final int savedValue = this.popped[(this.current << 1) + 1];
                this.popArgs(this.current, false);
                int handle;
                if (((handle = this.popped[(this.current << 1) + 1]) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    if (this.current == thread) {
                        error(this.current, "不支持对自身脚本的异步调用<" + thread + ">");
                        return;
                    }
                    if (!this.loaded[thread]) {
                        error(this.current, "异步调用的脚本未激活（加载）<" + 0 + ">");
                        return;
                    }
                    this.popArgs(this.current, false);
                    final int funcId;
                    if ((funcId = this.popped[(this.current << 1) + 1]) >= 0 && funcId < this.funcTable[thread].length / 3) {
                        this.popArgs(this.current, false);
                        final int argCount = this.popped[(this.current << 1) + 1];
                        final int expectedCount = this.funcTable[thread][funcId * 3 + 1];
                        // The count must be 0 to 19 so that the pairs fit in asyncArgs, and it
                        // must equal the target function's declared argument count.
                        if (argCount >= 0 && argCount < this.asyncArgs.length - 1) {
                            if (argCount != expectedCount) {
                                error(this.current, "异步调用参数个数和被调用函数不匹配<" + argCount + ">");
                                return;
                            }
                            this.asyncArgs[0] = argCount;
                            // Pairs are popped top first into the highest index, so asyncArgs ends
                            // up in push order, which invoke replays onto the target stack.
                            for (int i = argCount; --i >= 0;) {
                                this.popArgs(this.current, false);
                                this.asyncArgs[1 + (i << 1)] = this.popped[this.current << 1];
                                this.asyncArgs[1 + (i << 1) + 1] = this.popped[(this.current << 1) + 1];
                            }
                            this.invoke(thread, funcId);
                            // The two items set aside go back on top, the second as an int, and fp
                            // drops by (count + 3) * 2; for two arguments that is 10.
                            this.push(this.current, 0, savedValue);
                            this.push(this.current, returnType, returnValue);
                            this.regs[this.current * 7 + 3] -= argCount + 3 << 1;
                            return;
                        }
                        error(this.current, "异步调用参数个数越界<" + argCount + ">可以在虚拟机设置里调节动态参数个数");
                        return;
                    }
                    error(this.current, "异步调用的方法ID有误<" + funcId + ">");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + 0 + ">");
                return;
            }
            // Schedules a function on another thread without running it now. The frame saves the
            // target's next instruction as return address and carries no arguments; the target
            // jumps to the entry and is marked running. On return the target resumes where it was,
            // and since return drops the declared argument count, the function should declare
            // none.
            case 41: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xdffff) != 0) {
                    final int thread = handle & 0xFFFF;
                    if (thread < 5 && thread >= 0 && this.loaded[thread]) {
                        this.loadOperand(1);
                        final int funcId = this.toInt(this.type, this.value);
                        if (this.loaded[thread]) {
                            if (funcId >= this.funcTable[thread].length / 3) {
                                error(this.current, "invoke: funcID out of bound");
                            } else {
                                final int entry = this.funcTable[thread][funcId * 3];
                                final short frame = (short)this.regs[thread * 7 + 3];
                                this.push(thread, 0, this.regs[thread * 7]);
                                this.adjustStack(thread, this.funcTable[thread][funcId * 3 + 2] << 1);
                                this.push(thread, funcId, frame);
                                this.regs[thread * 7] = entry;
                                this.running[thread] = true;
                            }
                        }
                        return;
                    }
                    error(this.current, "被同步调用的脚本线程<" + thread + ">不存在");
                    return;
                }
                error(this.current, "不是有效的线程句柄<" + handle + ">");
                return;
            }
            // Allocates an int array sized by operand 0 in the first free shared slot. The result
            // register receives 0xFFF10000 | slot; when every slot is taken, error ends the
            // process.
            case 42: {
                if (this.shared == null) {
                    error(this.current, "公共数据区未创建");
                    return;
                }
                int index = -1;
                int slot = -1;
                while (++slot < this.shared.length) {
                    if (this.shared[slot] == null) {
                        index = slot;
                        break;
                    }
                }
                if (index != -1) {
                    this.loadOperand(0);
                    this.shared[index] = new int[this.toInt(this.type, this.value)];
                    this.result[this.current << 1] = 0;
                    this.result[(this.current << 1) + 1] = 0xFFF10000 | index;
                    return;
                }
                error(this.current, "公共数据区内存不足,分配失败");
                return;
            }
            case 43: {
                if (this.shared == null) {
                    error(this.current, "公共数据区未创建");
                    return;
                }
                this.loadOperand(0);
                int handle;
                // ~0xeffff equals 0xFFF10000, the memory handle tag, so any value with one of
                // those bits set passes, thread handles included.
                if (((handle = this.toInt(this.type, this.value)) & ~0xeffff) != 0) {
                    final int slot = handle & 0xFFFF;
                    if (slot >= 0 && slot < this.shared.length) {
                        this.shared[slot] = null;
                        // Clearing the slot lets opcode 42 reuse it; System.gc only suggests a
                        // collection.
                        System.gc();
                        return;
                    }
                    error(this.current, "内存句柄地址<" + slot + ">不存在");
                    return;
                }
                error(this.current, "不是有效的内存句柄<" + handle + ">");
                return;
            }
            // Only checks that operand 0 carries a memory handle tag; nothing else happens.
            case 44: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xeffff) == 0) {
                    error(this.current, "不是有效的内存句柄<" + handle + ">");
                    return;
                }
                return;
            }
            // Same tag check as opcode 44, with no further effect.
            case 45: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xeffff) == 0) {
                    error(this.current, "不是有效的内存句柄<" + handle + ">");
                    return;
                }
                return;
            }
            // Reads element operand 1 of the slot named by the handle into the result register as
            // an int. The offset must lie within that slot's array.
            case 46: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xeffff) != 0) {
                    final int slot = handle & 0xFFFF;
                    this.loadOperand(1);
                    final int offset;
                    if ((offset = this.toInt(this.type, this.value)) >= 0 && offset < this.shared[slot].length) {
                        this.result[this.current << 1] = 0;
                        this.result[(this.current << 1) + 1] = this.shared[slot][offset];
                        return;
                    }
                    error(this.current, "无效内存地址<" + offset + ">");
                    return;
                }
                error(this.current, "不是有效的内存句柄<" + handle + ">");
                return;
            }
            // Writes operand 2, converted by toInt, at offset operand 1 of the slot named by the
            // handle.
            case 47: {
                this.loadOperand(0);
                int handle;
                if (((handle = this.toInt(this.type, this.value)) & ~0xeffff) != 0) {
                    final int slot = handle & 0xFFFF;
                    this.loadOperand(1);
                    final int offset;
                    if ((offset = this.toInt(this.type, this.value)) >= 0 && offset < this.shared[slot].length) {
                        this.loadOperand(2);
                        final int stored = this.toInt(this.type, this.value);
                        this.shared[slot][offset] = stored;
                        return;
                    }
                    error(this.current, "无效内存地址<" + offset + ">");
                    return;
                }
                error(this.current, "不是有效的内存句柄<" + handle + ">");
                return;
            }
            // Creates the shared area with operand 0 slots. A second creation ends the process, so
            // opcode 49 must run first.
            case 48: {
                if (this.shared != null) {
                    error(this.current, "公共数据区已经创建");
                    return;
                }
                this.loadOperand(0);
                this.shared = new int[this.toInt(this.type, this.value)][];
                return;
            }
            // Drops every slot and the area itself, after which opcode 48 may create a new one.
            case 49: {
                if (this.shared == null) {
                    error(this.current, "公共数据区未创建");
                    return;
                }
                for (int i = -1; ++i < this.shared.length;) {
                    this.shared[i] = null;
                }
                this.shared = null;
                System.gc();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Writes to operand 0 of the current instruction according to its kind: 3 a direct stack slot,
     * 4 an indexed slot, 8 the result register. Other kinds are immediates and take no write, so
     * the value is dropped. A newType of -1 keeps the destination's current type.
     */
    private final void storeResult(final int operand, final int newType, final int newValue) {
        switch (this.code[this.current][this.regs[this.current * 7]][2]) {
            case 3: {
                final int pc = this.regs[this.current * 7];
                // Bytes 3 to 6 hold operand 0's big-endian slot number.
                final int ref = this.encodeRef((this.code[this.current][pc][3] & 0xFF) << 24 | (this.code[this.current][pc][4] & 0xFF) << 16
                        | (this.code[this.current][pc][5] & 0xFF) << 8 | this.code[this.current][pc][6] & 0xFF);
                if (newType != -1) {
                    this.stacks[this.current][ref >> 16] = newType;
                }
                this.stacks[this.current][ref & 0xFFFF] = newValue;
                return;
            }
            case 4: {
                final int ref = this.encodeRef(this.resolveRef(0));
                if (newType != -1) {
                    this.stacks[this.current][ref >> 16] = newType;
                }
                this.stacks[this.current][ref & 0xFFFF] = newValue;
                return;
            }
            case 8:
                if (newType != -1) {
                    this.result[this.current << 1] = newType;
                }
                this.result[(this.current << 1) + 1] = newValue;
                break;
            default:
                break;
        }
    }

    /**
     * Reads operand n, whose kind byte sits at index 2 + 5n: kind 3 reads a stack slot, 4 an
     * indexed slot and 8 the result register. Any other kind is an immediate whose type is the
     * kind byte itself, so kind 0 is an int literal and kind 2 a string table index.
     */
    private final void loadOperand(final int operand) {
        final byte kind;
        // (operand << 2) + operand equals operand * 5, the width of one operand record.
        switch (kind = this.code[this.current][this.regs[this.current * 7]][2 + ((operand << 2) + operand)]) {
            case 3: {
                final int pc = this.regs[this.current * 7];
                final int offset = 2 + operand * 5;
                final int ref = this.encodeRef((this.code[this.current][pc][offset + 1] & 0xFF) << 24 | (this.code[this.current][pc][offset + 2] & 0xFF) << 16
                        | (this.code[this.current][pc][offset + 3] & 0xFF) << 8 | this.code[this.current][pc][offset + 4] & 0xFF);
                this.type = this.stacks[this.current][ref >> 16];
                this.value = this.stacks[this.current][ref & 0xFFFF];
                return;
            }
            case 4: {
                final int ref = this.encodeRef(this.resolveRef(operand));
                this.type = this.stacks[this.current][ref >> 16];
                this.value = this.stacks[this.current][ref & 0xFFFF];
                return;
            }
            case 8:
                this.type = this.result[this.current << 1];
                this.value = this.result[(this.current << 1) + 1];
                return;
            default: {
                final int pc = this.regs[this.current * 7];
                final int offset = 2 + operand * 5;
                final int immediate = (this.code[this.current][pc][offset + 1] & 0xFF) << 24 | (this.code[this.current][pc][offset + 2] & 0xFF) << 16
                        | (this.code[this.current][pc][offset + 3] & 0xFF) << 8 | this.code[this.current][pc][offset + 4] & 0xFF;
                this.type = kind;
                this.value = immediate;
                return;
            }
        }
    }

    // Packs the type slot index in the high half and the value slot index in the low half
    private final int encodeRef(final int slot) {
        int index;
        // Negative slots are locals relative to the frame: slot -k has its value at fp - 2k and
        // its type one above, so fp 20 and slot -2 give value 16 and type 17.
        if (slot < 0) {
            return (index = this.regs[this.current * 7 + 3] - (-slot << 1)) + 1 << 16 | index;
        }
        // Non-negative slots are globals counted from the stack bottom: slot 3 gives type 6 and
        // value 7. Both indexes must fit in 16 bits to survive the packing.
        return (index = slot * 2) << 16 | index + 1;
    }

    /**
     * Ints pass through and strings are parsed with Integer.parseInt, which throws
     * NumberFormatException on non-numeric text. Any other type ends the process.
     */
    private final int toInt(final int valueType, final int raw) {
        switch (valueType) {
            case 0: {
                return raw;
            }
            case 2: {
                return Integer.parseInt(this.strings[this.current][raw]);
            }
            default: {
                error(this.current, "type convert fault");
                return 0;
            }
        }
    }

    /**
     * Computes the slot for kind 4. The high 16 bits are a signed base slot, and the low 16 bits a
     * signed slot whose value is the index; that slot's type is not checked. A negative base moves
     * further down the frame, so base -3 with index 2 gives slot -5, while base 4 with index 2
     * gives global slot 6.
     */
    private final int resolveRef(final int operand) {
        final int pc = this.regs[this.current * 7];
        final int offset = 2 + operand * 5;
        final byte b0 = this.code[this.current][pc][offset + 1];
        final byte b1 = this.code[this.current][pc][offset + 2];
        final byte b2 = this.code[this.current][pc][offset + 3];
        final byte b3 = this.code[this.current][pc][offset + 4];
        final short base = (short)((b0 & 0xFF) << 8 | b1 & 0xFF);
        final int indexSlot = this.encodeRef((short)((b2 & 0xFF) << 8 | b3 & 0xFF)) & 0xFFFF;
        int index;
        // A negative index ends the process.
        if ((index = this.stacks[this.current][indexSlot]) < 0) {
            error(this.current, "stack ref index is negative");
        }
        if (base < 0) {
            return base - index;
        }
        return base + index;
    }

    /**
     * Ints become decimal text and strings come from the current table; any other type ends the
     * process.
     */
    private final String toStr(final int valueType, final int raw) {
        switch (valueType) {
            case 0: {
                return String.valueOf(raw);
            }
            case 2: {
                return this.strings[this.current][raw];
            }
            default: {
                error(this.current, "type convert fault");
                return "";
            }
        }
    }

    /**
     * Replaces the entry in the current thread's table; every operand holding that index sees the
     * new text.
     */
    private final void setString(final int index, final String s) {
        this.strings[this.current][index] = s;
    }

    /**
     * Moves sp up by amount ints and sets fp to the new top, so a following push puts the frame
     * marker at fp. Reaching the stack length ends the process.
     */
    private final void adjustStack(final int thread, final int amount) {
        this.regs[thread * 7 + 2] += amount;
        if (this.regs[thread * 7 + 2] >= this.stacks[thread].length) {
            error(this.current, "Stack is overflow");
        }
        this.regs[thread * 7 + 3] = this.regs[thread * 7 + 2];
    }

    /**
     * Writes the value, then the type, so a pair takes sp and sp + 1. With a 512-int stack the
     * last push accepted starts at 509; from 510 on, error ends the process.
     */
    private final void push(final int thread, final int pushedType, final int pushedValue) {
        if (this.regs[thread * 7 + 2] + 2 >= this.stacks[thread].length) {
            error(this.current, "Stack is overflow");
            return;
        }
        this.stacks[thread][this.regs[thread * 7 + 2]++] = pushedValue;
        this.stacks[thread][this.regs[thread * 7 + 2]++] = pushedType;
    }

    /**
     * Removes the top pair into popped, type first. With the frame check, sp must be at least fp +
     * 2, which counts the frame marker pair itself; without the check the pop always proceeds.
     */
    private final void popArgs(final int thread, final boolean checkFrame) {
        if (checkFrame && this.regs[thread * 7 + 3] > this.regs[thread * 7 + 2] - 2) {
            error(this.current, "Stack is Empty!");
            return;
        }
        this.popped[thread << 1] = this.stacks[thread][--this.regs[thread * 7 + 2]];
        this.popped[(thread << 1) + 1] = this.stacks[thread][--this.regs[thread * 7 + 2]];
    }

    /**
     * Gives host methods their arguments: the pairs between fp + 2, just above the frame marker,
     * and sp. With fp 12 and sp 20 there are (20 - 14) / 2 = 3 arguments; argument i has its value
     * at base + 2i and its type one above. Strings are parsed as ints, other types give 0.
     */
    public final int getIntArg(final int index) {
        final int top = this.regs[this.current * 7 + 2];
        final int base = this.regs[this.current * 7 + 3] + 2;
        // Subtraction binds before the shift, so the index is compared with the number of pairs;
        // an index out of range ends the process.
        if (index >= top - base >> 1) {
            error(this.current, "Main-Engine'paramters invoke more count");
        } else if (index < 0) {
            error(this.current, "Main-Engine'paramers count is negative");
        }
        final int argType = this.stacks[this.current][base + ((index << 1) + 1)];
        final int argValue = this.stacks[this.current][base + (index << 1)];
        switch (argType) {
            case 0: {
                return argValue;
            }
            case 2: {
                return Integer.parseInt(this.strings[this.current][argValue]);
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Same layout and checks as getIntArg; ints become decimal text and other types an empty
     * string.
     */
    public final String getStringArg(final int index) {
        final int top = this.regs[this.current * 7 + 2];
        final int base = this.regs[this.current * 7 + 3] + 2;
        if (index >= top - base >> 1) {
            error(this.current, "Main-Engine'paramters invoke more count");
        } else if (index < 0) {
            error(this.current, "Main-Engine'paramers count is negative");
        }
        final int argType = this.stacks[this.current][base + ((index << 1) + 1)];
        final int argValue = this.stacks[this.current][base + (index << 1)];
        switch (argType) {
            case 0: {
                return String.valueOf(argValue);
            }
            case 2: {
                return this.strings[this.current][argValue];
            }
            default: {
                return "";
            }
        }
    }

    /**
     * The script sees this value as an int through operand kind 8 once the host method returns.
     */
    public final void setReturnInt(final int returnValue) {
        this.result[this.current << 1] = 0;
        this.result[(this.current << 1) + 1] = returnValue;
    }

    /**
     * Squares base raised to exponent / 2 and multiplies by base once more for an odd exponent.
     * For 3^5: half is 2 and remainder 1, 9 squared is 81, times 3 gives 243. An exponent of 0
     * gives 1, and overflow wraps as in Java int arithmetic.
     */
    private static final int power(final int base, final int exponent) {
        final int half = exponent >> 1;
        final int remainder = exponent - (half << 1);
        int product = 1;
        for (int i = -1; ++i < half;) {
            product *= base;
        }
        product *= product;
        if (remainder == 0) {
            return product;
        }
        return product * base;
    }

    /**
     * Releases the thread's code, stack and tables and marks the slot free. Registers, the pause
     * state and the result pair stay; load and reset overwrite them before the slot runs again.
     */
    public final void unload(final int thread) {
        this.stacks[thread] = null;
        this.loaded[thread] = false;
        this.running[thread] = false;
        for (int i = -1; ++i < this.code[thread].length;) {
            this.code[thread][i] = null;
        }
        this.code[thread] = null;
        this.strings[thread] = null;
        this.symbols[thread] = null;
        this.funcTable[thread] = null;
        System.gc();
    }

    /**
     * Prints the message and the thread index, then ends the JVM with status 1. System.exit does
     * not return normally, so every script or host error reported here is fatal.
     */
    private static void error(final int thread, final String message) {
        System.out.println("SVM ERROR: " + message);
        System.out.println("Could not run thread: " + thread);
        System.out.println("==========================================================");
        System.exit(1);
    }

    /**
     * Builds a string table from text split at '|'. Each piece ending in '|' is kept once, in the
     * order first seen, and any text after the last '|' is dropped. "a|b|a|c" yields a and b, and
     * each skipped duplicate moves every later piece up one index. Entries left empty up to count
     * + 2 become a single space. More distinct pieces than that throw
     * ArrayIndexOutOfBoundsException, which load sends to error.
     */
    private String[] loadStrings(final String path, final int count) throws IOException {
        final String textResource = readTextResource(path);
        final String[] array = new String[count + 2];
        int stored = 0;
        int start = 0;
        System.out.println(textResource);
        for (int i = 0; i < textResource.length(); ++i) {
            if (textResource.charAt(i) == '|') {
                final String s = new String(textResource.substring(start, i));
                if (!containsString(array, s)) {
                    array[stored] = s;
                    ++stored;
                }
                start = i + 1;
            }
        }
        System.out.println(stored);
        for (int j = 0; j < array.length; ++j) {
            System.out.println(array[j]);
            if (array[j] == null) {
                array[j] = " ";
            }
        }
        return array;
    }

    // Reads a UTF-16LE resource and drops its leading byte order mark
    private static String readTextResource(final String path) throws IOException {
        // Reads the whole resource in 25000-byte chunks and makes one char from each byte pair,
        // low byte first: bytes 0x41 0x00 give 'A'. An odd byte count makes the last pair read
        // past the array, and an empty resource makes substring(1) throw.
        byte[] array = new byte[25000];
        String text = "";
        try {
            final InputStream resourceAsStream = "".getClass().getResourceAsStream(path);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = resourceAsStream.read(array)) != -1;) {
                bytes.write(array, 0, n);
            }
            resourceAsStream.close();
            array = bytes.toByteArray();
            final StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < array.length; i += 2) {
                int low;
                // Adding 256 turns Java's signed bytes into 0..255 before the two are combined.
                if ((low = array[i]) < 0) {
                    low += 256;
                }
                int high;
                if ((high = array[i + 1]) < 0) {
                    high += 256;
                }
                sb.append((char)(low + (high << 8)));
            }
            text = sb.toString();
            text = text.substring(1, text.length());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return text;
    }

    /**
     * Opens and closes the resource. A missing resource yields null, and the resulting
     * NullPointerException, like any other exception, makes the result false.
     */
    private static boolean resourceExists(final String path) {
        try {
            "".getClass().getResourceAsStream(path).close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Does nothing; the static initializer calls it.
     */
    public static void cinitclone() {}

    /**
     * Drops the static table for every instance without clearing its slots; the next
     * registerLibrary allocates a fresh one.
     */
    public static void clears() {
        libs = null;
    }

    static {
        // Runs once when the class is initialized, before any instance is used.
        Static.regClass(2);
        cinitclone();
    }
}
