package prg.innards;

/**
 * The root of the key namespaces: an iX_Keys interface groups its Key constants in these nested
 * interfaces, which hold constants only.
 */
public interface iKeyInterfaces
{
    /** Keys of the working-memory contexts a system runs in. */
    public interface Context {}

    /** Keys a system reads (usually another system's Write keys). */
    public interface Read {}

    /** Keys a system publishes its output under. */
    public interface Write {}

    /** Per-object slots. */
    public interface LocalFields {}

    /** Names of records. */
    public interface DataNames {}

    /** Keys of fields inside a record. */
    public interface DataFields {}
}
