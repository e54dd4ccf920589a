/*
 * Shows one image, texture or video on a flat plane drawn through OpenGL, either in its own window
 * or embedded in this Swing panel. The constructor builds a GLController whose launch creates the
 * context, window and root scene list with a 2D camera and optional clear colour, then hangs a
 * shader program, geometry and a plane spanning -1..1 beneath it. When not in a window, the canvas
 * is moved into this panel and the launch-created window is closed. Each setImage and setMovie
 * variant swaps the plane's single texture child, sets texture coordinates for the source size and
 * orientation, applies linear filtering and redraws.
 */
package prg.content.dragonbot.teleopstandalone;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.media.opengl.GLCanvas;
import javax.swing.JPanel;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.SwingMenuManager;
import prg.innards.graphics.basic.AdvancedTextures;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicTextures;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.basic.Camera2D;
import prg.innards.graphics.geometry.Plane;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.QTVideo;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.image.ImageBuffer;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.SwingWindow;
import prg.innards.util.FrameBuffer;
import prg.innards.util.log.Log;
import prg.research.World;

public class ImageViewStandalone extends JPanel implements SwingWindow.IncompatibleWithScrollBars
{
    // ---------------------------------------------------------------------------------------------------------------------

    // OpenGL GL_LINEAR texture filter
    private static final int GL_LINEAR = 9729;

    /**
     * The single quad every setImage variant retextures; each variant removes all its children
     * first, so it holds one texture at a time.
     */
    Plane plane;
    /**
     * Most recent texture given to the plane, null until the first setImage; refresh only acts
     * when it is an ImageBufferTexture.
     */
    BasicTextures.BaseTexture texture = null;

    BasicGeometry geometry;
    GLController glc;
    World world = new World();

    // ---------------------------------------------------------------------------------------------------------------------

    public ImageViewStandalone( final String name, boolean inAWindow )
    {
        // Anonymous controller whose launch builds the context, menu manager, window, scene lists
        // and setup in that order, then shows the window unless suppressShow is set.
        glc = new GLController()
        {
            public void launch()
            {
                launcher = Launcher.getLauncher();
                glContext =
                    new TrivialGLContext( this )
                        .handlesWindowClose( this )
                        .handlesWindowExpose( this );

                new SwingMenuManager();

                SwingWindow w = new SwingWindow( "R1D1 GL Window" );
                w.addViewFullWidthAndStretchy( glContext.getView() );

                // The context is made current before the image loader is registered and before the
                // scene lists and setup are built.
                BasicContextIDManager.setCurrentContextFor( glContext );
                BasicTextures.registerNSImageLoader();
                buildDefaultSceneList();
                setup();

                // The constructor sets suppressShow when embedding, so the window is never shown
                // and its canvas is taken over instead; full screen is chosen when the screen.full
                // property is 1 or forceFullScreen is set.
                if (!suppressShow)
                    {
                     if (InnardsDefaults.getIntProperty( "screen.full", 0 ) == 1 || forceFullScreen)
                        {
                        Log.println( " going full screen" );
                        glContext.showFullMainScrren();
                        }
                    else
                        {
                        glContext.show();
                        Log.println( " force full <"+forceFullScreen+">" );
                        }
                    }

                installAsNextResponder();
                // Reports the view's current size once, so frame handling starts from the real
                // canvas size.
                frameChanged( glContext.getView().getSize() );
                }

            protected void buildDefaultSceneList()
                {
                // Without properties the background is r=0.3, g=0.3, b=0.8, alpha 0.0, and
                // clearing happens unless background.clear is set to something other than 1.
                double r = InnardsDefaults.getDoubleProperty( "background.red", 0.3 );
                double g = InnardsDefaults.getDoubleProperty( "background.green", 0.3 );
                double b = InnardsDefaults.getDoubleProperty( "background.blue", 0.8 );
                double a = InnardsDefaults.getDoubleProperty( "background.alpha", 0.0 );
                boolean doClear = InnardsDefaults.getIntProperty( "background.clear", 1 ) == 1;

                // The camera frame spans -1..1 on both axes, the same square the plane's vertices
                // are set to in the constructor.
                camera = new Camera2D();
                ((Camera2D) camera).setFrame( -1f, 1f, -1f, 1f );

                // Only a TrivialGLContext reports frame changes; any other context gets a fixed
                // 512x512 frame instead.
                if (glContext instanceof TrivialGLContext)
                    glContext.handlesFrameChange( this );
                else
                    frameChanged( new Dimension( 512, 512 ) );

                // Root order is Standard, then Clear if enabled, then the camera; sceneList is a
                // separate empty list that the constructor later fills with the program.
                rootSceneList = new BasicSceneList( "camera ,clear, standard" );
                rootSceneList.addChild( new BasicUtilities.Standard() );
                    if (doClear)
                        {
                        clear = new BasicUtilities.Clear( new Vec3( r, g, b ), (float) a );
                        rootSceneList.addChild( clear );
                        }
                rootSceneList.addChild( camera );
                sceneList = new BasicSceneList( "initial scene list" );
                }

            // ---------------------------------------------------------------------------------------------------------------------
            };

        // Must be set before launch, since launch reads suppressShow to decide whether to show the
        // window.
        if (!inAWindow)
            glc.suppressShow = true;

        glc.launch();
        ((TrivialGLContext) glc.getContext()).getWindow().setTitle( name );

        BasicProgram.SimpleVertexProgram program = new BasicShaderLibrary().ndcWithVertexColor( 1f, 1f, 1f, 1f );

        geometry = new BasicGeometry();
        glc.getSceneList().addChild( program );
        program.addChild( geometry );

        // The plane is created at the origin as 2.1 by 2.1, but its four vertices are overwritten
        // just below.
        plane = new Plane( geometry, "image plane", new BasicUtilities.Position( new Vec3( 0f, 0f, 0f ) ), 2.1f, 2.1f ).texture( 360f, 240f );

        // Overwrites the corners with the exact square from -1 to 1 (top-left, bottom-left,
        // top-right, bottom-right), so with the camera frame the image fills the view.
        float size = 1;
        plane.vertex().put( new float[]
            {-size, size, 0} ).put( new float[]
             {-size, -size, 0} ).put( new float[]
                  {size, size, 0} ).put( new float[]
                    {size, -size, 0} );

        geometry.addChild( plane );
        // All plane vertices get opaque white (1,1,1,1), matching the program's vertex colour.
        BasicShaderLibrary.allVertexColor( plane, 1f, 1f, 1f, 1f );

        // Embedding: the canvas is moved into this panel at BorderLayout.CENTER with a 30x30
        // minimum size, then the launch-created window is closed, through closeDisregardingMode
        // for a SwingWindow or dispose for any other Frame.
        if (!inAWindow)
            {
            Frame w = ((TrivialGLContext) glc.getContext()).getWindow();
            GLCanvas glView = ((TrivialGLContext) glc.getContext()).getView();

            glView.setMinimumSize( new Dimension( 30, 30 ) );

            setLayout( new BorderLayout() );
            add( glView, BorderLayout.CENTER );

            if (w instanceof SwingWindow)
                ((SwingWindow) w).closeDisregardingMode();
            else
                w.dispose();
            }
        }

    // ---------------------------------------------------------------------------------------------------------------------

    public void update()
        {
        world.update();
        glc.update();
        }

    // ---------------------------------------------------------------------------------------------------------------------

    public ImageViewStandalone setImage( ImageBuffer img )
        {
        // Children are cleared before the new texture is added so the plane keeps one texture;
        // texture coordinates come from the image's pixel width and height.
        plane.removeAllChildren();
        plane.texture( img.getWidth(), img.getHeight() );

        BasicTextures.ImageBufferTexture imgTexture = new BasicTextures.ImageBufferTexture( img );
        plane.addChild( imgTexture );
        texture = imgTexture;
        // Linear filtering is applied for both magnification and minification, as in every
        // setImage variant.
        imgTexture.gl_texture_mag_filter( GL_LINEAR );
        imgTexture.gl_texture_min_filter( GL_LINEAR );

        // Asks the context to draw at once so the new texture shows without waiting for update.
        glc.getContext().display();
        return this;
        }

    public ImageViewStandalone setImage( FrameBuffer buffer )
        {
        plane.removeAllChildren();
        plane.texture( buffer.w, buffer.h );

        // Built from the buffer's width, height and data, the same size used for the plane's
        // texture coordinates above.
        BasicTextures.FrameBufferTexture frameBufferTexture = new BasicTextures.FrameBufferTexture( "ImageView texture", buffer.w, buffer.h, buffer.data );
        plane.addChild( frameBufferTexture );
        texture = frameBufferTexture;
        frameBufferTexture.gl_texture_mag_filter( GL_LINEAR );
        frameBufferTexture.gl_texture_min_filter( GL_LINEAR );

        glc.getContext().display();
        return this;
        }

    // ---------------------------------------------------------------------------------------------------------------------

    public ImageViewStandalone setImage( BasicTextures.BaseTexture frameBufferTexture, int w, int h )
        { return setImage( frameBufferTexture, w, h, 1, false, false ); }

    /**
     * Same as the six-argument form with upsideDown false.
     */
    public ImageViewStandalone setImage( BasicTextures.BaseTexture frameBufferTexture, int w, int h, float par, boolean mirrored )
        { return setImage( frameBufferTexture, w, h, par, mirrored, false ); }

    /**
     * The two flags pick one of four mappings, for example mirrored true and upsideDown false uses
     * textureMirrored(w, h); unlike the other variants, coordinates are set before the old
     * children are removed.
     */
    public ImageViewStandalone setImage
        ( BasicTextures.BaseTexture frameBufferTexture, int w, int h, float par, boolean mirrored, boolean upsideDown )
        {
        if (mirrored)
            {
            if (upsideDown) plane.textureMirroredUpsidedown( w, h );
            else plane.textureMirrored( w, h );
            }
        else
            {
            if (upsideDown) plane.textureUpsideDown( w, h );
            else plane.texture( w, h );
            }

        plane.removeAllChildren();
        plane.addChild( frameBufferTexture );
        texture = frameBufferTexture;
        frameBufferTexture.gl_texture_mag_filter( GL_LINEAR );
        frameBufferTexture.gl_texture_min_filter( GL_LINEAR );

        glc.getContext().display();
        return this;
        }

    public BasicTextures.BaseTexture getTexture()
        { return texture; }

    public Plane getPlane()
        { return plane; }

    /**
     * Uses par 1 and no mirroring.
     */
    public QTVideo setMovie( String fileName )
        { return setMovie( fileName, 1, false ); }

    /**
     * Size comes from the texture's video, shown with par 1 and not mirrored or flipped.
     */
    public QTVideo setMovie( AdvancedTextures.FastQTVideoTexture movieTexture )
        {
        QTVideo movie = movieTexture.getVideo();
        setImage( movieTexture, movie.getWidth(), movie.getHeight(), 1, false );
        return movie;
        }

    public QTVideo setMovie( AdvancedTextures.FastQTVideoTexture movieTexture, float par, boolean mirror, boolean upsideDown )
        {
        QTVideo movie = movieTexture.getVideo();
        setImage( movieTexture, movie.getWidth(), movie.getHeight(), par, mirror, upsideDown );
        return movie;
        }

    /**
     * Creates a new video texture from the file on every call, then sizes the plane from that
     * video.
     */
    public QTVideo setMovie( String fileName, float par, boolean mirror )
        {
        AdvancedTextures.FastQTVideoTexture movieTexture = new AdvancedTextures.FastQTVideoTexture( fileName );
        QTVideo movie = movieTexture.getVideo();
        setImage( movieTexture, movie.getWidth(), movie.getHeight(), par, mirror );
        return movie;
        }

    public QTVideo setMovie( String fileName, float par, boolean mirror, boolean upsideDown )
        {
        AdvancedTextures.FastQTVideoTexture movieTexture = new AdvancedTextures.FastQTVideoTexture( fileName );
        QTVideo movie = movieTexture.getVideo();
        setImage( movieTexture, movie.getWidth(), movie.getHeight(), par, mirror, upsideDown );
        return movie;
        }

    /**
     * Looks the texture up by name and sizes the plane from the image's pixel width and height,
     * with par 1 and no mirroring.
     */
    public ImageViewStandalone setImage( String imageName )
        {
        BasicTextures.TextureFromQTImage qtt = BasicTextures.TextureFromQTImage.getTexture( imageName );
        setImage( qtt, qtt.getImage().pixelsWide(), qtt.getImage().pixelsHigh(), 1, false );
        return this;
        }

    // ---------------------------------------------------------------------------------------------------------------------

    public GLController getGLController()
        { return glc; }

    /**
     * Only an ImageBufferTexture is marked dirty; any other texture type, or a null texture, is
     * left unchanged.
     */
    public void refresh()
        {
        if (texture instanceof BasicTextures.ImageBufferTexture)
            ((BasicTextures.ImageBufferTexture) texture).dirty();
        }

    /**
     * Resizes the window created in launch; the context must be a TrivialGLContext for the cast to
     * succeed.
     */
    public void setFrameSize( int width, int height )
        {
        ((TrivialGLContext) getGLController().getContext()).getWindow().setSize( width, height );
        }

    // ---------------------------------------------------------------------------------------------------------------------
    }
