package prg.innards.input.datadispatcher;

/** Test data. */
public class Greeting extends Data
{
    public final int n;

    public Greeting(int n)
    {
        super("greeting");
        this.n = n;
    }
}
